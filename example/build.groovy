// Passes this script and its arguments to BuildHelper.run, which performs build commands such as
// clean, compile and test.
norvelor.build.BuildHelper.run(this, args)
