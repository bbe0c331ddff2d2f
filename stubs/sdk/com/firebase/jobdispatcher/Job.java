// Stand-in for Firebase JobDispatcher: a job to schedule, identified by its tag.
package com.firebase.jobdispatcher;

public final class Job implements JobParameters {
    private final String tag;
    private final String service;
    private final int[] constraints;

    private Job(Builder builder) {
        tag = builder.tag;
        service = builder.service;
        constraints = builder.constraints;
    }

    @Override
    public String getTag() {
        return tag;
    }

    /** The class name of the JobService that runs the job. */
    public String getService() {
        return service;
    }

    public int[] getConstraints() {
        return constraints;
    }

    public static final class Builder {
        private String tag;
        private String service;
        private int[] constraints = new int[0];

        Builder() {
        }

        public Builder setService(Class<? extends JobService> serviceClass) {
            service = serviceClass.getName();
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = constraints;
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
