/*
 * Exercises BuildHelper end to end by running scripts of a temporary copy of the example project
 * in a child JVM through Launcher, then checking exit codes, console output and files under
 * target. JUnit makes a new instance for each test, so the dir field gives every test its own copy
 * and files added by one test never reach another. Version lookup is steered by system properties,
 * which are set in this JVM or passed to the child as -D options.
 */
package norvelor.build

import org.junit.After
import org.junit.Test

import static norvelor.build.Launcher.*

class BuildHelperTest {
    File dir = copyOfExample()

    @After
    void clearProperties() {
        // Clearing both properties keeps values set by one test from changing what norvelorVersion
        // returns in a later test in this JVM.
        ['norvelor.version', 'norvelor.mavenMetaUrl'].each { System.clearProperty(it) }
    }

    @Test
    void cleanCompileTestBuildsAndRunsTheTests() {
        def (code, output) = groovy(dir, [], 'build.groovy', 'clean', 'compile', 'test')
        assert code == 0 && output.contains('Tests run: 1, Failures: 0')
        ['classes/example/Greeter.class', 'classes/jobs/Hello.class', 'classes/greeting.txt',
         'testClasses/example/GreeterTest.class', 'testClasses/name.txt'].each {
            assert new File(dir, "target/$it").file
        }

        // A test class that always fails must turn the next test build's exit code nonzero; an
        // unknown command must also fail, while clean must remove target.
        new File(dir, 'test/FailingTest.groovy').text = 'class FailingTest { @org.junit.Test void fails() { assert false } }'
        assert groovy(dir, [], 'build.groovy', 'test')[0] != 0
        assert groovy(dir, [], 'build.groovy', 'unknown')[0] != 0
        assert groovy(dir, [], 'build.groovy', 'clean')[0] == 0
        assert !new File(dir, 'target').exists()
    }

    // answers the job's question with the script's first argument, as a user at a terminal would
    static final String getLibraries = '''
        System.metaClass.static.console = { -> [readLine: { String question -> println question + args[0]; args[0] }] }
        norvelor.build.BuildHelper.run(this, 'getLibraries')
    '''

    @Test
    void getLibrariesCopiesTheResolvedJarsIntoTheAnsweredFolder() {
        def libraries = File.createTempDir()
        new File(dir, 'libraries.groovy').text = getLibraries
        // A fresh grape root for each run means resolution cannot reuse jars cached by earlier
        // runs.
        def grapes = ["-Dgrape.root=${File.createTempDir()}"]

        // The script's argument answers the folder question, so the jars are copied there; the
        // nonexistent folder tried next must fail instead.
        def (code, output) = groovy(dir, grapes, 'libraries.groovy', libraries.path)
        assert code == 0 && output.contains('Where would you like to store the norvelor libraries? ')
        assert ['norvelor-all-0.22.jar', 'groovy-3.0.25.jar', 'ivy-2.5.3.jar'].every { new File(libraries, it).file }

        (code, output) = groovy(dir, grapes, 'libraries.groovy', "$libraries/missing")
        assert code != 0 && output.contains("file $libraries/missing does not exist")
    }

    @Test
    void norvelorVersionPrefersThePropertyElseReadsTheLatestFromMetadata() {
        // With no version property set, the version comes from the metadata's latest element, here
        // 1.5, not from its release element, 0.1.
        System.setProperty('norvelor.mavenMetaUrl', metadata('1.5').toURI().toString())
        assert BuildHelper.norvelorVersion() == '1.5'
        // Once the version property is set, it takes priority over the metadata.
        System.setProperty('norvelor.version', '2.0')
        assert BuildHelper.norvelorVersion() == '2.0'
    }

    @Test
    void upgradeRunsTheShippedScriptAndReportsTheLatestVersion() {
        // upgradeUrl points at the shipped script so upgrade runs it from this project, and the
        // metadata option fixes the reported version at 1.5.
        def (code, output) = groovy(dir, ["-Dnorvelor.upgradeUrl=${new File('src/main/resources/upgrade.groovy').toURI()}",
                                         "-Dnorvelor.mavenMetaUrl=${metadata('1.5').toURI()}"], 'build.groovy', 'upgrade')
        assert code == 0 && output.contains('The latest norvelor release is 1.5')
    }

    // Writes a minimal maven-metadata file whose latest and release values differ, so a test can
    // tell which element was read.
    static File metadata(String latest) {
        def file = File.createTempFile('maven-metadata', '.xml')
        file.text = "<metadata><versioning><latest>$latest</latest><release>0.1</release></versioning></metadata>"
        file
    }
}
