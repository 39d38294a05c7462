/*
 * Checks that Greeter, given the name from a test resource, produces 'Hello, world'.
 */
package example

import org.junit.Test

class GreeterTest {
    @Test
    void greetsTheNameInTestResources() {
        assert new Greeter().greet(GreeterTest.getResource('/name.txt').text.trim()) == 'Hello, world'
    }
}
