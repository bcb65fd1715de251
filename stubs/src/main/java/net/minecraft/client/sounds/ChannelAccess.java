// Stand-in for Minecraft's ChannelAccess: handles of playing sound channels.
package net.minecraft.client.sounds;

public class ChannelAccess {
    public static class ChannelHandle {
        private boolean stopped;

        /** isStopped */
        public boolean m_120151_() { return stopped; }

        /** Stand-in control: the channel finished playing. */
        public void release() { stopped = true; }
    }
}
