/*
 * Describes one searchable entry in private fields. id, name and logo have setters, but
 * description and agentid have getters only and can be set only through reflection or
 * deserialization. The nested Logo is Serializable as well, so an entry serializes together with
 * its logo.
 */
package weaver.fw.com.bean;

import java.io.Serializable;

/** One searchable entry (an app or a person): its id, name, description and logo. */
public class SearchList implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String description;
    private String agentid;
    /**
     * Held by reference: setLogo stores the given object and getLogo returns that same one, so
     * changes to it show in this entry; null means no logo.
     */
    private Logo logo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public String getAgentid() {
        return agentid;
    }

    public Logo getLogo() {
        return logo;
    }

    public void setLogo(Logo logo) {
        this.logo = logo;
    }

    /** The picture of an entry: a media id or address, or a coloured initial. */
    public static class Logo implements Serializable {
        private static final long serialVersionUID = 1L;
        private String media_id;
        private String img_url;
        private String show_color;
        private String show_name;

        public String getMedia_id() {
            return media_id;
        }

        public void setMedia_id(String media_id) {
            this.media_id = media_id;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getShow_color() {
            return show_color;
        }

        public void setShow_color(String show_color) {
            this.show_color = show_color;
        }

        public String getShow_name() {
            return show_name;
        }

        public void setShow_name(String show_name) {
            this.show_name = show_name;
        }
    }
}
