package com.torvolio.ecg.multichannel;

import android.graphics.Path;

import com.torvolio.ecg.multichannel.bean.ChannelStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per lead: the samples waiting to be drawn, the path drawn so far and the drawing status. Shared
 * by every view of the process; samples are added on the caller's thread and consumed from the
 * head of the buffer by the drawing threads.
 */
public class ChannelManager {

    private static final ChannelManager INSTANCE = new ChannelManager();

    private final Map<Integer, List<Float>> ecgData = new ConcurrentHashMap<>();
    private final Map<Integer, Path> paths = new ConcurrentHashMap<>();
    private final Map<Integer, ChannelStatus> statuses = new ConcurrentHashMap<>();

    private ChannelManager() {
    }

    public static ChannelManager getInstance() {
        return INSTANCE;
    }

    public void addEcgData(int channel, float data) {
        getEcgData(channel).add(data);
    }

    public void addEcgData(int channel, List<Float> data) {
        getEcgData(channel).addAll(data);
    }

    /**
     * The live buffer of the lead, not a copy.
     */
    public List<Float> getEcgData(int channel) {
        return ecgData.computeIfAbsent(channel, key -> Collections.synchronizedList(new ArrayList<>()));
    }

    /**
     * The number of samples in the fullest buffer.
     */
    public int getEcgSize() {
        int size = 0;
        for (List<Float> data : ecgData.values()) {
            size = Math.max(size, data.size());
        }
        return size;
    }

    public Path getPath(int channel) {
        return paths.computeIfAbsent(channel, key -> new Path());
    }

    public List<Path> getAllPath() {
        return new ArrayList<>(paths.values());
    }

    public ChannelStatus getChannelStatus(int channel) {
        ChannelStatus status = statuses.get(channel);
        return status == null ? ChannelStatus.PREPARE_STATUS : status;
    }

    public void updateChannelStatus(int channel, ChannelStatus status) {
        statuses.put(channel, status);
    }

    public void reset() {
        ecgData.clear();
        paths.clear();
        statuses.clear();
    }

    /**
     * The lead at a grid cell. With two columns the limb leads run down the first column and V1 to
     * V6 down the second; otherwise each column holds three leads, as on a 3 x 4 sheet.
     */
    public int getChannel(int row, int column, boolean twoColumns) {
        if (twoColumns) {
            return column * 6 + row;
        }
        return column * 3 + row;
    }
}
