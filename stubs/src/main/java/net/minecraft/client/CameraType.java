// Stand-in for Minecraft's CameraType: first or third person.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT;

    public boolean m_90612_() { return this == FIRST_PERSON; }

    public boolean isFirstPerson() { return m_90612_(); }
}
