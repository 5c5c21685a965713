package com.talrilia.imkit.taskMessage.model;

/**
 * The server's answer to a task creation, read from its JSON reply: whether it worked, the new
 * task's id and its address.
 */
public class TaskCallbackResult {
    public boolean flag;
    public String taskid;
    public String taskurl;
    public String msg;
}
