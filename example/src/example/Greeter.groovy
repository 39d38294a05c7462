/*
 * Builds a greeting from the trimmed classpath resource greeting.txt and the space-joined names.
 */
package example

class Greeter {
    String greet(String... names) {
        "${Greeter.getResource('/greeting.txt').text.trim()}, ${names.join(' ')}"
    }
}
