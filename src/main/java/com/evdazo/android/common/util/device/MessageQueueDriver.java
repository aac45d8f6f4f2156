/*
 * Holds the settings for one message queue driver, along with a stopped flag and a reference to a
 * thread. MessageQueueRepository keys each driver by its alias. Every field has a plain getter and
 * setter, and nothing here reads the values, starts the thread or checks its input, so units and
 * ranges are left to the code that uses them.
 */
package com.evdazo.android.common.util.device;

public class MessageQueueDriver {

    private String alias;
    private String frameEncoding;
    private int frameTimeout;
    private String frameAckPattern;
    private String frameType;
    private int frameLength;
    private String queueName;
    private String transportType;
    private String protocol;
    private String ip;
    private boolean keepAlive;
    private float driverRate;
    /**
     * This and the two multiplier fields below are stored as floats exactly as given, with no
     * range check.
     */
    private float driverMaxRetry;
    private float driverRetryMultiplier;
    private float driverMaxRetryMultiplier;



    // Are we stopped? false by default
    private boolean stopped;

    // Reference to the thread
    private Thread thread;

    /**
     * Takes the 15 settings in field order followed by the initial stopped flag and assigns each
     * as given. thread is not a parameter, so getThread returns null until setThread is called.
     */
    public MessageQueueDriver(String alias, String frameEncoding, int frameTimeout, String frameAckPattern,
                              String frameType, int frameLength, String queueName, String transportType, String protocol,
                              String ip, boolean keepAlive, float driverRate, float driverMaxRetry,
                              float driverRetryMultiplier, float driverMaxRetryMultiplier, boolean stopped) {
        this.alias = alias;
        this.frameEncoding = frameEncoding;
        this.frameTimeout = frameTimeout;
        this.frameAckPattern = frameAckPattern;
        this.frameType = frameType;
        this.frameLength = frameLength;
        this.queueName = queueName;
        this.transportType = transportType;
        this.protocol = protocol;
        this.ip = ip;
        this.keepAlive = keepAlive;
        this.driverRate = driverRate;
        this.driverMaxRetry = driverMaxRetry;
        this.driverRetryMultiplier = driverRetryMultiplier;
        this.driverMaxRetryMultiplier = driverMaxRetryMultiplier;
        this.stopped = stopped;

    }
    public String getAlias() {
        return alias;
    }

    public String getFrameEncoding() {
        return frameEncoding;
    }

    public int getFrameTimeout() {
        return frameTimeout;
    }

    public String getFrameAckPattern() {
        return frameAckPattern;
    }

    public String getFrameType() {
        return frameType;
    }

    public int getFrameLength() {
        return frameLength;
    }

    public String getQueueName() {
        return queueName;
    }

    public String getTransportType() {
        return transportType;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getIp() {
        return ip;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public float getDriverRate() {
        return driverRate;
    }

    public float getDriverMaxRetry() {
        return driverMaxRetry;
    }

    public float getDriverRetryMultiplier() {
        return driverRetryMultiplier;
    }

    public float getDriverMaxRetryMultiplier() {
        return driverMaxRetryMultiplier;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * MessageQueueRepository.stopDriver also reaches this after looking the driver up by alias.
     */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public Thread getThread() {
        return thread;
    }

    /**
     * Only stores the reference; it does not start, interrupt or join the thread.
     */
    public void setThread(Thread thread) {
        this.thread = thread;
    }

    /**
     * Changing the alias after registration leaves the repository's map keyed by the old alias, so
     * getDriver still needs the old value.
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setFrameEncoding(String frameEncoding) {
        this.frameEncoding = frameEncoding;
    }

    public void setFrameTimeout(int frameTimeout) {
        this.frameTimeout = frameTimeout;
    }

    public void setFrameAckPattern(String frameAckPattern) {
        this.frameAckPattern = frameAckPattern;
    }

    public void setFrameType(String frameType) {
        this.frameType = frameType;
    }

    public void setFrameLength(int frameLength) {
        this.frameLength = frameLength;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public void setTransportType(String transportType) {
        this.transportType = transportType;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void setDriverRate(float driverRate) {
        this.driverRate = driverRate;
    }

    public void setDriverMaxRetry(float driverMaxRetry) {
        this.driverMaxRetry = driverMaxRetry;
    }

    public void setDriverRetryMultiplier(float driverRetryMultiplier) {
        this.driverRetryMultiplier = driverRetryMultiplier;
    }

    public void setDriverMaxRetryMultiplier(float driverMaxRetryMultiplier) {
        this.driverMaxRetryMultiplier = driverMaxRetryMultiplier;
    }
}
