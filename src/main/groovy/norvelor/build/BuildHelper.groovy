/*
 * Runs a build over a fixed directory layout, where each command-line argument names a method of
 * this helper. `run` makes one helper and calls the named methods in order through `runCommand`.
 * The build steps chain their prerequisites: `test` calls `testCompile`, which calls `compile`, so
 * each step rebuilds everything it needs. The remaining commands fetch the libraries through
 * Grape, run a remote upgrade script, or look up a version number.
 */
package norvelor.build

import groovy.grape.Grape

class BuildHelper {
    static final def home = System.getProperty("user.home")
    static final def fileSeparator = System.getProperty("file.separator")
    static final def currentDir = System.getProperty("user.dir")
    /**
     * Every path is fixed once, when the class initialises, from `user.dir`, so changing the
     * working directory later does not move them.
     */
    static final def targetDir = "${currentDir}${fileSeparator}target"
    static final def reportsDir = "${currentDir}${fileSeparator}reports"
    static final def resourcesDir = "${currentDir}${fileSeparator}resources"
    static final def testResourcesDir = "${currentDir}${fileSeparator}testResources"
    static final def srcDir = "${currentDir}${fileSeparator}src"
    static final def testSrcDir = "${currentDir}${fileSeparator}test"
    static final def classesDir = "${targetDir}${fileSeparator}classes"
    static final def testClassesDir = "${targetDir}${fileSeparator}testClasses"
    static final def junitDir = "${targetDir}${fileSeparator}junit"
    static final def tab = "    "
    static final def mavenMetaUrl = "http://repo1.maven.org/maven2/com/googlecode/norvelor/norvelor-all/maven-metadata.xml"

    AntBuilder ant = new AntBuilder()

    /**
     * Commands are dispatched in argument order on one shared helper. A name with no matching
     * method throws `MissingMethodException`, and the commands after it do not run.
     */
    static def run(Script self, String... args) {
        def helper = new BuildHelper()
        args.each { command ->
            helper.runCommand(command)
        }
    }

    void getLibraries() {
        def console = System.console()
        // `System.console()` returns null when no console is attached, so this prompt needs an
        // interactive terminal.
        def destination = console.readLine("Where would you like to store the norvelor libraries? ")
        def file = new File(destination)
        assert file.exists(), "file $destination does not exist"
        assert file.isDirectory(), "file $destination is not a directory"
        // Grape resolves the pinned artifact and its dependencies and returns their URIs. Each
        // file is then copied flat into the chosen directory under its own name.
        def uris = Grape.resolve([:], [group: 'com.googlecode.norvelor', module: 'norvelor-all', version: '0.22'])
        def antBuilder = new AntBuilder()
        uris.each {
            println "copying $it to $file"
            def fromFile = new File(it)
            antBuilder.copy(file: fromFile, toFile: new File("$destination$fileSeparator${fromFile.name}"))
        }
    }

    void runCommand(def command) {
        // invokes the method of this helper named by the command
        "$command"()
    }

    String getEncoding() {
        'UTF-8'
    }

    def createTarget() {
        ant.mkdir(dir: classesDir)
    }

    def createTestTarget() {
        ant.mkdir(dir: testClassesDir)
    }

    def clean() {
        ant.delete(dir: targetDir)
    }

    def copyResources() {
        if (new File(resourcesDir).exists()) {
            ant.copy(todir: classesDir) {
                fileset(dir: resourcesDir)
            }
        }
    }

    def copyTestResources() {
        if (new File(testResourcesDir).exists()) {
            ant.copy(todir: testClassesDir) {
                fileset(dir: testResourcesDir)
            }
        }
    }

    def compile() {
        createTarget()
        copyResources()

        ant.taskdef(name: "groovyc", classname: "org.codehaus.groovy.ant.Groovyc")
        ant.groovyc(srcdir: srcDir, destdir: classesDir)

    }

    def testCompile() {
        compile()
        createTestTarget()
        copyTestResources()

        ant.taskdef(name: "groovyc", classname: "org.codehaus.groovy.ant.Groovyc")
        // Test sources compile against `classesDir` so they can use the main classes, which is why
        // `compile` runs first.
        ant.groovyc(srcdir: testSrcDir, destdir: testClassesDir) {
            classpath() {
                pathelement(location: classesDir)
            }
        }
        // `batchtest` in `test` writes its reports into this directory, so it has to exist
        // beforehand.
        ant.mkdir(dir: junitDir)
    }

    def test() {
        testCompile()
        // `haltonfailure` makes a failing test fail the whole Ant run.
        ant.junit(haltonfailure: "yes") {
            classpath() {
                pathelement(location: classesDir)
                pathelement(location: testClassesDir)
            }
            formatter(type: "plain", usefile: "false")
            batchtest(todir: junitDir) {
                fileset(dir: testClassesDir) {
                    include(name: "**/*Test*")
                    // Names containing `$` are excluded, so inner and closure classes such as
                    // `FooTest$1` are not run as separate tests.
                    exclude(name: "**/*\$*")
                }
            }
        }
    }

    def upgrade() {
        def random = new Random()
        // The random query value gives each request a different URL. Setting the
        // `norvelor.upgradeUrl` property replaces the default location.
        def url = new URL(System.getProperty("norvelor.upgradeUrl", "https://norvelor.googlecode.com/svn/trunk/job-api/core/norvelor-project/src/main/resources/upgrade.groovy") + "?dummy=${random.nextInt()}")
        def shell = new GroovyShell()
        // The script is parsed from the URL's reader and runs in a fresh `GroovyShell` with its
        // own binding.
        def script = shell.parse(url.newReader(), "upgrade.groovy")
        script.run()
    }

    static String norvelorVersion() {
        def definedVersion = System.getProperty("norvelor.version")
        // A non-empty `norvelor.version` property is returned directly, with no network access.
        if (definedVersion) return definedVersion
        def url = new URL(System.getProperty("norvelor.mavenMetaUrl", mavenMetaUrl))
        def xml = new XmlParser().parse(url.openStream())
        // The latest version is read from `versioning/latest` in the Maven metadata; for example,
        // `<latest>0.22</latest>` yields "0.22".
        xml.versioning.latest.text()
    }
}
