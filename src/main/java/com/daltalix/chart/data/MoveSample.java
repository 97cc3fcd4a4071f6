package com.daltalix.chart.data;

/**
 * 胎动采样点.接口
 * 
 * <br>抽象为两坐标轴，一轴为分钟，另一值为胎动偏移（即在分钟内偏移格数 + 偏移百分比）
 */
public interface MoveSample {
    /**
     * 如 0min 2min5s 此处为 0min 2min uint:min
     */
    public int getPosition();
    
    /**
     * 如 2min5s 此处为 5s  uint:second
     */
    public int getOffset();
}
