/*
 * Mutable element tree in which each node holds a name, a string-to-string attribute map and an
 * ordered child list; Player2.setArguments receives such a tree.
 */
package com.m.g.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XmlNode {

    private String name;

    private Map<String, String> attributes = new HashMap<>();

    private List<XmlNode> children = new ArrayList<>();

    public String getAttribute(String key) {
        return attributes.get(key);
    }

    /**
     * Returns the live map, so a caller's edits change this node's attributes.
     */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void addChild(XmlNode child) {
        children.add(child);
    }

    public void putAttribute(String k, String v) {
        attributes.put(k, v);
    }

    /**
     * Replaces the map reference, so later putAttribute calls write into the map the caller
     * passed.
     */
    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public List<XmlNode> getChildren() {
        return children;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    // Text content is not stored.
    public void setText(String text) {
    }
}
