/*
 * A job script that prints Greeter's greeting, so run.groovy has a job to find.
 */
package jobs

import example.Greeter

println new Greeter().greet('from a job')
