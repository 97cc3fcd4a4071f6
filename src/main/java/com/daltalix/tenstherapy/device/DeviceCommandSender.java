package com.daltalix.tenstherapy.device;

import com.daltalix.tenstherapy.callback.NotifyListener;

/*
 * 设备命令组装类
 * 
 * 可实例化
 * 根据当前参数组装协议命令字符串
 * 通过回调把命令交给调用者发送
 * 
 */
public class DeviceCommandSender {
    // 记录参数
    public String macAddress;
    /**
     * Defaults: mode 0, level 1, strength 15, offset 0. resetAll, stopFrequency and
     * setStrengthAndReset restore them.
     */
    private int mode = 0;
    private int level = 1;
    private int channel;
    private int strength = 15;
    private int offset = 0;
  private NotifyListener writer;
  
  public DeviceCommandSender(NotifyListener writer){
	  this.writer = writer;

  }


  // 组合电刺激命令，强度不小于10且超过15时按偏移量取15或14
    private void sendStrengthCommand() {
        // Layout is "esr5", then mode, then two-digit strength, then two-digit offset, then "0";
        // mode must be one digit. Strength above 15 is sent as 15, or 14 when offset > 0; with
        // offset ≥ 10 a strength of 15 is also sent as 14. Example: mode 0, strength 20, offset 2
        // gives "esr5014020".
        String command;
        if (strength<10){
            command = offset<10
                    ?"esr5" +mode+"0"+ strength +"0"+offset+"0"
                    :"esr5" +mode+ "0"+ strength + offset+"0";
        }else{
            command = offset<10
                    ?"esr5" +mode+""+ (strength > 15 ? (offset > 0 ? 14 : 15) : strength)+"0"+offset+"0"
                    :"esr5" +mode+ ""+ (strength < 15 ? strength : (offset > 0 ? 14 : 15))+""+offset+"0";
        }

        // 发送指令
        writer.onNotify(command);
    }


    // 按当前参数重新发送
    public void refreshStrength(){
        // 刷新接口
        sendStrengthCommand();
    }
    
    public void setStrength(int strength){
    	this.strength = strength;
        // A new strength always starts with no offset.
        this.offset = 0; // 清零偏移
        sendStrengthCommand();
    }

    public void setVibrationLevel(int level,int mode) {
        this.level = level;
        this.mode = mode;

        // The level is padded to two digits: level 5 gives "esv2050". mode is stored here but is
        // sent only by the next strength command.
        String command = this.level<10?"esv20"+this.level+"0":"esv2" + this.level+"0";
        writer.onNotify(command);
    }

    /**
     * Stores values only; nothing is sent until a command method runs.
     */
    public void setParams(String macAddress,int mode, int level, int channel, int strength,int offset) {
      this.macAddress = macAddress;
      this.mode = mode;
      this.level = level;
      this.channel = channel;
      this.strength = strength;
      this.offset = offset;
    }

    public void stopPulse() {
        writer.onNotify("esp00");
    }
    
    public void setStrengthAndReset(int strength) {
    	this.strength = strength;
    	this.offset = 0;
        this.mode = 0;
        this.level = 1;
        sendStrengthCommand();
    }
    
    /**
     * Sends stop first, then restores defaults; macAddress and channel are kept.
     */
    public void resetAll() {
        writer.onNotify("esp00");
    	this.strength = 15;
    	this.offset = 0;
        this.mode = 0;
        this.level = 1;
    }
    
    public void setMode(int mode){
    	this.mode = mode; // 保存模式
        sendStrengthCommand();
    }


    public void stopFrequency() {
        writer.onNotify("esf00");
        this.strength = 15;
        this.offset = 0;
        this.mode = 0;
        this.level = 1;
    }

    // 直接停止
    public void stopSuction() {
        writer.onNotify("esu00");
    }
    public void stopKneading() {
        writer.onNotify("esd00");
    }
}
