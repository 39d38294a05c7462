// Run by BuildHelper.upgrade(): reports the latest norvelor release.
println "The latest norvelor release is ${norvelor.build.BuildHelper.norvelorVersion()}"
