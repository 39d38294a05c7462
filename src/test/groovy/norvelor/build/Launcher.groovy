package norvelor.build

// Starts the example project's scripts in a child JVM through Groovy's launcher, as README does.
class Launcher {
    static final String lib = new File('target/lib').absolutePath
    static final String classes = new File('target/classes').absolutePath

    static File copyOfExample() {
        def dir = File.createTempDir()
        new AntBuilder().copy(todir: dir, quiet: true) { fileset(dir: 'example') }
        dir
    }

    // runs a script of dir with the given JVM options; returns [exit code, stdout and stderr]
    static List groovy(File dir, List options, String... args) {
        java(dir, options + ['-cp', "$lib/groovy-3.0.25.jar", 'org.codehaus.groovy.tools.GroovyStarter',
                             '--main', 'groovy.ui.GroovyMain', '--classpath', "$lib/*:$classes"] + args.toList())
    }

    static List java(File dir, List args) {
        def process = new ProcessBuilder(([System.getProperty('java.home') + '/bin/java'] + args)*.toString())
                .directory(dir).redirectErrorStream(true).start()
        def output = process.inputStream.text
        [process.waitFor(), output]
    }
}
