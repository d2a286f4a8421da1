/*
 * Public-field holder for an area record: id, name, int type and parentId, with no logic.
 */
package com.cysarex.ichebao.entity;

public class Area {
    public String id;
    public String name;
    public int type;
    public String parentId;
}
