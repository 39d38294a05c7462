/*
 * Checks how RunHelper finds and runs jobs by running scripts of a fresh copy of the example
 * project in a child JVM and reading exit codes and output. Jobs are found by bare name, dotted
 * package path or file name, are run in argument order, and a missing job must fail.
 */
package norvelor.build

import org.junit.Test

import static norvelor.build.Launcher.*

class RunHelperTest {
    File dir = copyOfExample()

    @Test
    void runGroovyFindsJobsByNameAndByDottedPath() {
        ['Hello', 'jobs.Hello', 'jobs.Hello.groovy'].each {
            def (code, output) = groovy(dir, [], 'run.groovy', it)
            assert code == 0 && output.contains('Hello, from a job')
        }
    }

    @Test
    void runGroovyFindsADottedJobWithABackslashSeparator() {
        // a file named as Windows would split the path, read under a backslash file.separator
        new File(dir, 'src/jobs\\Hello.groovy').text = 'println "backslash job ran"'
        // Setting file.separator to a backslash in the child JVM makes the dotted name resolve to
        // the file whose name contains a backslash.
        def (code, output) = groovy(dir, [], '-e',
                "System.setProperty('file.separator', '\\\\'); norvelor.build.RunHelper.runJob(this, 'jobs.Hello')")
        assert code == 0 && output.contains('backslash job ran')
    }

    @Test
    void runGroovyRunsJobsInOrderEachWithAllArguments() {
        new File(dir, 'src/Other.groovy').text = 'println "other $args"'
        def (code, output) = groovy(dir, [], 'run.groovy', 'Other', 'Hello')
        assert code == 0
        // Each job receives the whole argument list, and Other's output must come before Hello's.
        assert output.indexOf('other [Other, Hello]') < output.indexOf('Hello, from a job')
    }

    @Test
    void runGroovyFailsOnAMissingJob() {
        def (code, output) = groovy(dir, [], 'run.groovy', 'Missing')
        assert code != 0 && output.contains('Could not find job Missing')
    }

    @Test
    void mainRunsACompiledJobClass() {
        assert groovy(dir, [], 'build.groovy', 'compile')[0] == 0
        // After compile, RunHelper's main method runs the compiled jobs.Hello class from
        // target/classes without going through a script.
        def (code, output) = java(dir, ['-cp', "$lib/*:$classes:target/classes", 'norvelor.build.RunHelper', 'jobs.Hello'])
        assert code == 0 && output.contains('Hello, from a job')
    }
}
