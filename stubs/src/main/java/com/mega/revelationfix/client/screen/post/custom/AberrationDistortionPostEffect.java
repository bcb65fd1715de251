// Stand-in for the Revelation Fix mod's AberrationDistortionPostEffect: its one instance, set once it is created.
package com.mega.revelationfix.client.screen.post.custom;

public class AberrationDistortionPostEffect {
    public static AberrationDistortionPostEffect INSTANCE;
}
