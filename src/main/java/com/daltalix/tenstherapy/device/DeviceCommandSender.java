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
     * Defaults: mode 0, level 1, minutes 15, seconds 0. resetAll, powerOff and
     * setMinutesAndReset restore them.
     */
    private int mode = 0;
    private int level = 1;
    private int extraMinutes;
    private int minutes = 15;
    private int seconds = 0;
  private NotifyListener writer;
  
  public DeviceCommandSender(NotifyListener writer){
	  this.writer = writer;

  }


  // 组合电刺激命令，强度不小于10且超过15时按偏移量取15或14
    private void sendRunCommand() {
        // Layout is "esr5", then mode, then two-digit minutes, then two-digit seconds, then "0";
        // mode must be one digit. Minutes above 15 are sent as 15, or 14 when seconds > 0; with
        // seconds ≥ 10 a minutes value of 15 is also sent as 14. Example: mode 0, minutes 20,
        // seconds 2 gives "esr5014020".
        String command;
        if (minutes<10){
            command = seconds<10
                    ?"esr5" +mode+"0"+ minutes +"0"+seconds+"0"
                    :"esr5" +mode+ "0"+ minutes + seconds+"0";
        }else{
            command = seconds<10
                    ?"esr5" +mode+""+ (minutes > 15 ? (seconds > 0 ? 14 : 15) : minutes)+"0"+seconds+"0"
                    :"esr5" +mode+ ""+ (minutes < 15 ? minutes : (seconds > 0 ? 14 : 15))+""+seconds+"0";
        }

        // 发送指令
        writer.onNotify(command);
    }


    // 按当前参数重新发送
    public void resendRunCommand(){
        // 刷新接口
        sendRunCommand();
    }
    
    public void setMinutes(int minutes){
    	this.minutes = minutes;
        // A new minutes value always starts with no seconds.
        this.seconds = 0; // 清零偏移
        sendRunCommand();
    }

    public void setLevel(int level,int mode) {
        this.level = level;
        this.mode = mode;

        // The level is padded to two digits: level 5 gives "esv2050". mode is stored here but is
        // sent only by the next run command.
        String command = this.level<10?"esv20"+this.level+"0":"esv2" + this.level+"0";
        writer.onNotify(command);
    }

    /**
     * Stores values only; nothing is sent until a command method runs.
     */
    public void setParams(String macAddress,int mode, int level, int extraMinutes, int minutes,int seconds) {
      this.macAddress = macAddress;
      this.mode = mode;
      this.level = level;
      this.extraMinutes = extraMinutes;
      this.minutes = minutes;
      this.seconds = seconds;
    }

    public void stopPulse() {
        writer.onNotify("esp00");
    }
    
    public void setMinutesAndReset(int minutes) {
    	this.minutes = minutes;
    	this.seconds = 0;
        this.mode = 0;
        this.level = 1;
        sendRunCommand();
    }
    
    /**
     * Sends stop first, then restores defaults; macAddress and extraMinutes are kept.
     */
    public void resetAll() {
        writer.onNotify("esp00");
    	this.minutes = 15;
    	this.seconds = 0;
        this.mode = 0;
        this.level = 1;
    }
    
    public void setMode(int mode){
    	this.mode = mode; // 保存模式
        sendRunCommand();
    }


    public void powerOff() {
        writer.onNotify("esf00");
        this.minutes = 15;
        this.seconds = 0;
        this.mode = 0;
        this.level = 1;
    }

    // 直接停止
    public void lowerLevel() {
        writer.onNotify("esu00");
    }
    public void raiseLevel() {
        writer.onNotify("esd00");
    }
}
