package com.talrilia.imkit.taskMessage.model;

/**
 * What the server needs to make a task from a message: the group it comes from, the task's name
 * and its leader.
 */
public class CreateTaskParam {
    public String groupId;
    public String taskName;
    public String taskleader;

    public static CreateTaskParam buildParam(String groupId, String taskName, String taskleader) {
        CreateTaskParam param = new CreateTaskParam();
        param.groupId = groupId;
        param.taskName = taskName;
        param.taskleader = taskleader;
        return param;
    }
}
