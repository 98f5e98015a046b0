package com.lorvinor.customer.model;

/**
 * Config for a polling task which occurs at the end of predefined
 * periods
 */
public class TaskConfig {

    /**
     * unique Id for this task
     */
    public String tag;

    /**
     * Time (in ms) when this task was created
     */
    public long createTime;

    /**
     * Time (in ms) for which this task will execute from create time
     */
    public long span;

    /**
     * The period after which task will execute
     */
    public long pollPeriod;

    /**
     * Time (in ms) after which the frequent poll will occur from
     * create time.
     */
    public long freqSpan;

    /**
     * The frequent period after which task will execute
     */
    public long freqPollPeriod;

    /**
     * Time (in millis) when last time task was executed
     */
    public long lastExecTime;

    /**
     * Number of times this task executed
     */
    public int execCount;


    /**
     * Entry point of the step builder; the interfaces force the order tag, currentTimeMillis,
     * span, frequentSpan, build.
     */
    public static TimeStep tag(String tag) {
        return new TaskConfigBuilder(tag);
    }


    public interface TimeStep {
        SpanStep currentTimeMillis();
    }


    public interface SpanStep {
        FrequentSpanStep span(long milliSecSpan, long milliSecPollPeriod);
    }

    public interface FrequentSpanStep {
        BuildStep frequentSpan(long milliSecFreqSpan, long milliSecFreqPollPeriod);
    }

    public interface BuildStep {
        TaskConfig build();
    }


    private static class TaskConfigBuilder implements TimeStep, SpanStep, FrequentSpanStep, BuildStep {


        /**
         * One instance per builder, so calling build twice returns the same object.
         */
        private TaskConfig taskConfig;

        public TaskConfigBuilder(String tag) {
            taskConfig = new TaskConfig();
            taskConfig.tag = tag;
        }

        @Override
        public TaskConfig build() {
            return taskConfig;
        }

        @Override
        public SpanStep currentTimeMillis() {
            // createTime is taken when this step runs, not when build() is called.
            taskConfig.createTime = System.currentTimeMillis();
            return this;
        }

        @Override
        public FrequentSpanStep span(long milliSecSpan, long milliSecPollPeriod) {
            taskConfig.span = milliSecSpan;
            taskConfig.pollPeriod = milliSecPollPeriod;
            return this;
        }

        @Override
        public BuildStep frequentSpan(long milliSecFreqSpan, long milliSecFreqPollPeriod) {
            taskConfig.freqSpan = milliSecFreqSpan;
            taskConfig.freqPollPeriod = milliSecFreqPollPeriod;
            return this;
        }
    }


    /**
     * Field-by-field copy; the tag string is shared, and a null argument throws
     * NullPointerException.
     */
    public TaskConfig(TaskConfig taskConfig) {
        this.tag = taskConfig.tag;
        this.createTime = taskConfig.createTime;
        this.span = taskConfig.span;
        this.pollPeriod = taskConfig.pollPeriod;
        this.freqSpan = taskConfig.freqSpan;
        this.freqPollPeriod = taskConfig.freqPollPeriod;
        this.lastExecTime = taskConfig.lastExecTime;
        this.execCount = taskConfig.execCount;
    }


    /**
     * Private, so code outside this class gets instances only through tag() or the copy
     * constructor.
     */
    private TaskConfig() {

    }
}
