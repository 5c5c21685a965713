package com.zalmevel.teams.imkit.model;

/**
 * One emoji: its token in text (name), its picture file (pic) and the drawable found for it (id).
 */
public class ChatEmoji {
    private int id;
    private String name;
    private String pic;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
