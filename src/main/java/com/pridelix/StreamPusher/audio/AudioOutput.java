package com.pridelix.StreamPusher.audio;

import com.pridelix.StreamPusher.audio.filter.AudioFilter;

/**
 * Where encoded audio goes: a packet consumer.
 */
public interface AudioOutput extends AudioFilter.PacketConsumer {
}
