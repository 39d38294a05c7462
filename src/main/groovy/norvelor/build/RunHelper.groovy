/*
 * Runs job scripts given as arguments, one after another. Started through main, each argument is a
 * class name that is loaded, instantiated and run. Called from a script instead, each argument is
 * turned into a Groovy source file under src, which is parsed by a GroovyShell and run. The static
 * flag set by main is what chooses between the two paths, so it must be set before runJob is
 * called.
 */
package norvelor.build

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class RunHelper {

    static final separator = System.getProperty("file.separator")
    private static boolean runningViaMain = false
    private static final Logger log = LoggerFactory.getLogger(RunHelper)

    static void main(String... args) {
        // Must be set before runJob, which reads it to pick the class-loading path.
        runningViaMain = true
        runJob(null, args)
    }

    static def runJob(Script self, String... args) {
        if (runningViaMain) {
            return runJobViaMain(args)
        } else {
            return runJobViaFilePath(args)
        }
    }

    // each arg is a fully qualified script class name on the context class loader
    static def runJobViaMain(String... args) {
        args.each {
            def contextClassLoader = Thread.currentThread().contextClassLoader
            Class clazz = contextClassLoader.loadClass(it)
            Script script = clazz.newInstance()
            return script.run()
        }
    }

    // each arg is either a dotted path to a script or a job name searched for under src
    static def runJobViaFilePath(String... args) {
        // Adds resources and src to the root loader first, so parsed scripts can resolve classes
        // and files kept there.
        checkClassPath()
        def classLoader = Thread.currentThread().contextClassLoader
        GroovyShell shell = new GroovyShell(classLoader)
        return args.each {
            def file
            if (it.contains(".")) {
                // With a / separator, "jobs.foo.Bar" becomes "src/jobs/foo/Bar.groovy", and
                // "jobs.Bar.groovy" goes through "src/jobs/Bar/groovy" to become
                // "src/jobs/Bar.groovy".
                def path = it.replace(".", separator)
                if (!path.startsWith("src")) {
                    path = "src/$path"
                }

                if (path.endsWith(separator + "groovy")) {
                    path = path.substring(0, path.lastIndexOf(separator)) + ".groovy"
                } else {
                    path = path + ".groovy"
                }

                file = new File(path)
            } else {
                file = getFile(new File("src"), it)
            }
            if (file == null) {
                throw new FileNotFoundException("Could not find job $it")
            }
            def script = shell.parse(file)
            // Every script receives the full argument list, not only its own name.
            script.args = args
            return script.run()
        }
    }

    static File getFile(File file, String name) {
        log.debug("searching for job {} in file {}", name, file)
        // Searches children depth-first before checking this file's own name, returning the first
        // match in listFiles order, or null.
        if (file.isDirectory()) {
            for (File child in file.listFiles()) {
                def result = getFile(child, name)
                if (result) {
                    return result
                }
            }
        }

        if ("${name}.groovy" == file.name) {
            log.info("found job {} at {}", name, file)
            return file
        }

        return null
    }

    static def checkClassPath() {
        addToClassPath("resources")
        addToClassPath("src")
    }


    static def addToClassPath(String path) {
        RunHelper.classLoader.rootLoader.addURL(toUrl(path))
    }

    static def toUrl(String path) {
        new File(path).toURI().toURL()
    }
}
