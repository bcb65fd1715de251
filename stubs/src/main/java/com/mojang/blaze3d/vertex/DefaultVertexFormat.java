// Stand-in for Minecraft's DefaultVertexFormat: the vertex layouts this project names.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat f_85815_ = new VertexFormat();
    public static final VertexFormat f_85818_ = new VertexFormat();

    public static VertexFormat f_85814_;
    public static VertexFormat POSITION;
    public static VertexFormat f_85817_;
}
