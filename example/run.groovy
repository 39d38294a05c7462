// Passes this script and its arguments to RunHelper.runJob, which runs each named job.
norvelor.build.RunHelper.runJob(this, args)
