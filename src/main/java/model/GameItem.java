/*
 * A mutable record of a game's name, logo and URL. Its alias setters and getGameUrl read or write
 * the same three fields, and equals and hashCode use all three.
 */
package model;

import java.util.Objects;

/**
 * One game of a category: its name, logo and URL. The screens store lists of it with Gson, and
 * equal games are equal, so a game opened again replaces its stored copy in the recent list.
 */
public class GameItem {
    private String name;
    private String logo;
    private String url;

    /**
     * Gson can build instances through this no-argument constructor before it fills the fields.
     */
    public GameItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGameName(String name) {
        setName(name);
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setGameLogo(String logo) {
        setLogo(logo);
    }

    public void setLogoUrl(String logo) {
        setLogo(logo);
    }

    public String getUrl() {
        return url;
    }

    public String getGameUrl() {
        return getUrl();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setGameUrl(String url) {
        setUrl(url);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GameItem)) {
            return false;
        }
        GameItem other = (GameItem) o;
        // Each field is compared null-safely, so two games with the same name but different logos
        // are not equal.
        return Objects.equals(name, other.name) && Objects.equals(logo, other.logo) && Objects.equals(url, other.url);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal games hash alike.
        return Objects.hash(name, logo, url);
    }
}
