/*
 * Finds out which external device is attached to the audio port and opens a session to it. It
 * loads a list of DeviceConfig entries, either from a local store or built from SDK configuration.
 * It gets the device PN from the caller or by querying through DovilaSdkInterface under
 * changeBaudrate(3) and then changeBaudrate(0). It then opens an AudioAgent for the matching
 * entry, and transfer and cancel use that agent afterward. Context, the config list and the agents
 * are static fields shared by every instance; execute must run first, and each connect path begins
 * by shutting down the current agent through isOpen.
 */
package com.cylalix.audio.connection;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.cylalix.audio.config.DeviceConfig;
import com.cylalix.audio.device.util.AudioUtils;
import com.cylalix.audio.device.util.ConfigSaxHandler;
import com.cylalix.audio.device.util.SessionUtil;
import com.cylalix.audio.device.util.XmlUtil;
import com.cylalix.audio.driver.sdk.DovilaSdkInterface;
import com.cylalix.bluetooth.config.ConfigFileStore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Every field is static, so all instances share one config list and one active connection; only
 * the synchronized methods lock on the instance.
 */
public class AudioConnector<T, V, D> implements AudioSdkInterface<Boolean, Context, Object> {
   private static String TAG = "AudioManager";
   /**
    * Read by transfer and cancel; set by the connect paths and cleared by isOpen once the agent's
    * audio has been shut down.
    */
   protected static AudioAgent activeConnection;
   private static String configFileName = "config.xml";
   /**
    * Set only by execute; hasDeviceType and updateConfigs return false while it is null.
    */
   protected static Context context;
   /**
    * Replaced by execute, connectDevice and updateConfigs; connectDevice may also append a
    * generated entry to it.
    */
   protected static List<DeviceConfig> deviceConfigs;
   /**
    * Reads the PN under changeBaudrate(3) first, then changeBaudrate(0), and returns {pn,
    * argument-as-string} for the first mode that yields a non-blank PN; connectDevice parses the
    * second element back with Integer.valueOf. If both fail, it returns {null, null}; e.g. a PN of
    * "  " under mode 3 counts as failure and mode 0 is tried.
    */
   private String[] queryDeviceInfo() {
      DovilaSdkInterface.setMinAvailableAmplitude(3000);
      if(DovilaSdkInterface.changeBaudrate(3)) {
         Log.e(TAG, "准备进行14700通讯:");
         String pn = SessionUtil.readDeviceNumber();
         if(pn != null && pn.trim().length() != 0) {
            return new String[]{pn, "3"};
         }

         Log.d(TAG, "14700查询设备PN失败，准备进行3675波特率查询");
      }

      if(DovilaSdkInterface.changeBaudrate(0)) {
         Log.e(TAG, "准备进行3675通讯:");
         String pn = SessionUtil.readDeviceNumber();
         if(pn != null && pn.trim().length() != 0) {
            return new String[]{pn, "0"};
         }

         Log.d(TAG, "3675查询设备PN失败");
      }

      return new String[]{null, null};
   }

   /**
    * Key under which ConfigFileStore keeps the list; loadConfigs, connectDevice and updateConfigs
    * all use it, so a list saved by one is read by the others.
    */
   private static String configKey = "mobileConfigs";

   /**
    * Returns the stored list when one exists; otherwise it builds the list from the SDK XML plus
    * default SDK entries, and caches it only when the config directory exists, so without that
    * directory it is rebuilt on every call.
    */
   private List<DeviceConfig> loadConfigs(Context context) {
      List<DeviceConfig> result;
      Object stored = ConfigFileStore.loadObject(context, this.configKey);
      if(stored != null) {
         Log.d(this.TAG, "已从本地库读取参数配置列表");
         // Every save under configKey in this class writes a list of DeviceConfig, which this
         // unchecked cast relies on.
         result = (List)stored;
      } else {
         Log.d(this.TAG, "从sdk配置文件加载配置参数列表");
         List datas = XmlUtil.parseSdkConfig(context);
         result = XmlUtil.loadAllConfigInfo(context, datas);
         XmlUtil.appendDefaultSdks(context, datas, result);
         if(ConfigFileStore.hasConfigDir(context)) {
            ConfigFileStore.saveObject(context, result, this.configKey);
         }
      }
      return result;
   }

   /**
    * Builds an entry for a PN missing from the list, using the phone's manufacturer and model and
    * setting every tuning field to "n". The driver, config and mobile-config classes are chosen by
    * a case-insensitive match against six known types; e.g. "d100" matches "D100" and gets the V
    * classes. Any other PN gets the D classes and is flagged as default SDK. It returns null when
    * deviceConfigs is null, which connectDevice treats as failure.
    */
   private DeviceConfig createDeviceConfig(String deviceType, int baudrate) {
      DeviceConfig config = null;
      if(this.deviceConfigs != null) {
         config = new DeviceConfig();
         config.deviceType = deviceType;
         config.factory = Build.MANUFACTURER;
         config.model = Build.MODEL;
         config.minAmplitude = "n";
         config.pcmBuffer = "n";
         config.sampleRate = "n";
         config.responseDelayFir = "n";
         config.timeout = "n";
         config.playDelay = "n";
         config.initTrackArgs = "n";
         config.support3675Only = "n";
         config.maxAmplitude = "n";
         config.responseDelay = "n";
         config.responsePreLength = "n";
         config.preLength = "n";
         config.endLength = "n";
         config.immediate = "n";
         config.setBaudrate(baudrate);
         // Cleared here for every branch; only the final else branch sets it back to true.
         config.setDefaultSdk(false);
         if(deviceType.equalsIgnoreCase("D20063240")) {
            config.setTargetClass("com.cylalix.audio.driver.VI.DovilaSDKInterface");
            config.setConfigClass("com.cylalix.audio.config.VI.DovilaConfig");
            config.setMobileConfigClass("com.cylalix.audio.config.VI.MobileConfig");
         } else if(deviceType.equalsIgnoreCase("A10071623")) {
            config.setTargetClass("com.cylalix.audio.driver.I.DovilaSDKInterface");
            config.setConfigClass("com.cylalix.audio.config.I.DovilaConfig");
            config.setMobileConfigClass("com.cylalix.audio.config.I.MobileConfig");
         } else if(deviceType.equalsIgnoreCase("P20071220")) {
            config.setTargetClass("com.cylalix.audio.driver.II.DovilaSDKInterface");
            config.setConfigClass("com.cylalix.audio.config.II.DovilaConfig");
            config.setMobileConfigClass("com.cylalix.audio.config.II.MobileConfig");
         } else if(deviceType.equalsIgnoreCase("A100071142")) {
            config.setTargetClass("com.cylalix.audio.driver.III.DovilaSDKInterface");
            config.setConfigClass("com.cylalix.audio.config.III.DovilaConfig");
            config.setMobileConfigClass("com.cylalix.audio.config.III.MobileConfig");
         } else if(deviceType.equalsIgnoreCase("D60063314")) {
            config.setTargetClass("com.cylalix.audio.driver.IV.DovilaSDKInterface");
            config.setConfigClass("com.cylalix.audio.config.IV.DovilaConfig");
            config.setMobileConfigClass("com.cylalix.audio.config.IV.MobileConfig");
         } else if(deviceType.equalsIgnoreCase("D100")) {
            config.setTargetClass("com.cylalix.audio.driver.V.DovilaSDKInterface");
            config.setConfigClass("com.cylalix.audio.config.V.DovilaConfig");
            config.setMobileConfigClass("com.cylalix.audio.config.V.MobileConfig");
         } else {
            config.setTargetClass("com.cylalix.audio.driver.D.DovilaSDKInterface");
            config.setConfigClass("com.cylalix.audio.config.D.DovilaConfig");
            config.setMobileConfigClass("com.cylalix.audio.config.D.MobileConfig");
            config.setDefaultSdk(true);
         }
      }

      return config;
   }

   /**
    * Set by doConnect when the first entry's agent reports a PN that belongs to another entry;
    * that agent is released before it is stored here.
    */
   private static AudioAgent fallbackConnection;

   /**
    * Connect entry point: raises the volume, shuts down any active agent and resets the device
    * state with a null agent before calling doConnect. params.equals("") is true only for an empty
    * String; any other non-null object is passed as its toString(), and null or "" leads to PN
    * discovery.
    */
   @Override
   public synchronized boolean isAvailable(Object params) {
      Log.d(this.TAG, "STEP connect");
      AudioUtils.setVolumeToMax(this.context);
      this.isOpen();
      SessionUtil.initDevice((AudioAgent) null);
      boolean result;
      if(params != null && !params.equals("")) {
         result = this.doConnect(params.toString());
      } else {
         result = this.doConnect((String) null);
      }

      return result;
   }

   /**
    * Resets the SDK's capture flag, timeout (3000), command prefix and audio state after shutting
    * down any active agent. It returns true only if none of these calls throws.
    */
   public boolean initAudio() {
      boolean success = false;

      try {
         Log.d(this.TAG, "准备初始化音频资源");
         AudioUtils.setVolumeToMax(this.context);
         this.isOpen();
         DovilaSdkInterface.setCaptureFlag(false);
         DovilaSdkInterface.setTimeOut(3000);
         DovilaSdkInterface.setCmdPrefix(true);
         DovilaSdkInterface.uninitAudio();
         success = true;
      } catch (Exception e) {
         e.printStackTrace();
      }

      return success;
   }

   /**
    * Shuts down the active agent: it restores default parameters, enables auto check, then calls
    * shutdownAudio. The reference is dropped only when shutdown succeeds, so a failure returns
    * false and keeps the agent active. With no agent it returns true.
    */
   @Override
   public synchronized boolean isOpen() {
      boolean success = true;
      if(this.activeConnection != null) {
         this.activeConnection.applyDefaultParams();
         this.activeConnection.setAutoCheck(true);
         success = this.activeConnection.shutdownAudio(this.context);
         if(success) {
            try {
               Thread.sleep(10L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            this.activeConnection = null;
         }
      }

      return success;
   }

   /**
    * Forwards the command to the active agent; -11 is returned only when no agent is active, which
    * lets callers tell "not connected" apart from the agent's own results.
    */
   @Override
   public synchronized int transfer(byte[] ctrlCmd, int ctrlCmdLen, byte[] stateCmd, long timeout) {
      int result = -11;
      if(this.activeConnection != null) {
         result = this.activeConnection.transCommand(ctrlCmd, ctrlCmdLen, stateCmd, timeout);
      } else {
         Log.d(this.TAG, "音频未初始化");
      }

      return result;
   }

   /**
    * Must run before the connect methods, which read context and deviceConfigs. It returns TRUE
    * even when the config list could not be loaded.
    */
   @Override
   public Boolean execute(Context ctx, Object... params) {
      this.context = ctx;
      this.deviceConfigs = this.loadConfigs(ctx);
      if(this.deviceConfigs != null) {
         Log.d(this.TAG, "总共有" + this.deviceConfigs.size() + "个配置");

         for(int i = 0; i < this.deviceConfigs.size(); ++i) {
            Log.d(this.TAG, "配置" + i + ":" + this.deviceConfigs.get(i));
         }
      }

      return Boolean.valueOf(true);
   }

   /**
    * Stops amplitude decoding, zeroes the timeouts and reinitialises the agent's audio, with 200,
    * 500 and 300 ms pauses between steps. It then sends a fixed five-byte probe: first with the
    * prefix and a 300 ms timeout, then without it and a 1000 ms timeout. The result is true when
    * either reply is at least 2 bytes; any exception gives false.
    */
   @Override
   public boolean cancel() {
      boolean success = false;
      if(this.activeConnection == null) {
         Log.d(this.TAG, "音频未初始化");
      } else {
         try {
            this.activeConnection.setEnableAmpDecode(false);
            this.activeConnection.setMaxAmpDecodeTime(0L);
            this.activeConnection.setTimeOut(0);
            Thread.sleep(200L);
            this.activeConnection.uninitAudio();
            Thread.sleep(500L);
            this.activeConnection.initAudio();
            Thread.sleep(300L);
            // A count of 1 makes the loop below run exactly once.
            int count = 1;
            byte[] resp = new byte[300];
            // command sent to check whether the device still answers
            byte[] cmd = new byte[]{(byte) -16, (byte) -65, (byte) 0, (byte) 0, (byte) 0};

            for(; count > 0; --count) {
               int len = this.activeConnection.transCommand(cmd, cmd.length, resp, 300L);
               if(len >= 2) {
                  return true;
               }
            }

            this.activeConnection.setCmdPrefix(false);
            int len = this.activeConnection.transCommand(cmd, cmd.length, resp, 1000L);
            if(len >= 2) {
               success = true;
            }
         } catch (Exception e) {
            e.printStackTrace();
            success = false;
         } finally {
            // Runs on every exit, including the early return inside the loop, so the prefix is
            // always back on after the probe.
            this.activeConnection.setCmdPrefix(true);
         }
      }

      return success;
   }

   /**
    * Parses config XML with ConfigSaxHandler and assigns driver classes to entries of the six
    * known types, leaving other entries unchanged. It then appends one default-driver entry with
    * no device type. E.g. entries "P20071220" and an unknown type yield three items: II classes,
    * unchanged, default. It returns null on any parse exception, and also when the handler yields
    * null, in which case no default entry is added.
    */
   public List<DeviceConfig> parseConfigs(InputStream inStream) {
      List datas = null;

      try {
         SAXParserFactory factory = SAXParserFactory.newInstance();
         SAXParser saxParser = factory.newSAXParser();
         XMLReader reader = saxParser.getXMLReader();
         ConfigSaxHandler saxHandler = new ConfigSaxHandler();
         reader.setContentHandler(saxHandler);
         InputSource source = new InputSource(inStream);
         reader.parse(source);
         datas = saxHandler.getModels();
         if(datas != null) {
            for(int i = 0; i < datas.size(); ++i) {
               DeviceConfig model = (DeviceConfig) datas.get(i);
               if(model.getDeviceType().equalsIgnoreCase("D20063240")) {
                  model.setTargetClass("com.cylalix.audio.driver.VI.DovilaSDKInterface");
                  model.setConfigClass("com.cylalix.audio.config.VI.DovilaConfig");
                  model.setMobileConfigClass("com.cylalix.audio.config.VI.MobileConfig");
               } else if(model.getDeviceType().equalsIgnoreCase("A10071623")) {
                  model.setTargetClass("com.cylalix.audio.driver.I.DovilaSDKInterface");
                  model.setConfigClass("com.cylalix.audio.config.I.DovilaConfig");
                  model.setMobileConfigClass("com.cylalix.audio.config.I.MobileConfig");
               } else if(model.getDeviceType().equalsIgnoreCase("P20071220")) {
                  model.setTargetClass("com.cylalix.audio.driver.II.DovilaSDKInterface");
                  model.setConfigClass("com.cylalix.audio.config.II.DovilaConfig");
                  model.setMobileConfigClass("com.cylalix.audio.config.II.MobileConfig");
               } else if(model.getDeviceType().equalsIgnoreCase("A100071142")) {
                  model.setTargetClass("com.cylalix.audio.driver.III.DovilaSDKInterface");
                  model.setConfigClass("com.cylalix.audio.config.III.DovilaConfig");
                  model.setMobileConfigClass("com.cylalix.audio.config.III.MobileConfig");
               } else if(model.getDeviceType().equalsIgnoreCase("D60063314")) {
                  model.setTargetClass("com.cylalix.audio.driver.IV.DovilaSDKInterface");
                  model.setConfigClass("com.cylalix.audio.config.IV.DovilaConfig");
                  model.setMobileConfigClass("com.cylalix.audio.config.IV.MobileConfig");
               } else if(model.getDeviceType().equalsIgnoreCase("D100")) {
                  model.setTargetClass("com.cylalix.audio.driver.V.DovilaSDKInterface");
                  model.setConfigClass("com.cylalix.audio.config.V.DovilaConfig");
                  model.setMobileConfigClass("com.cylalix.audio.config.V.MobileConfig");
               }
            }

            // fallback entry that uses the default driver
            DeviceConfig defaultConfig = new DeviceConfig();
            defaultConfig.setTargetClass("com.cylalix.audio.driver.D.DovilaSDKInterface");
            defaultConfig.setConfigClass("com.cylalix.audio.config.D.DovilaConfig");
            defaultConfig.setDefaultSdk(true);
            defaultConfig.setMobileConfigClass("com.cylalix.audio.config.D.MobileConfig");
            datas.add(defaultConfig);
         }
      } catch (Exception e) {
         e.printStackTrace();
         datas = null;
      }

      return datas;
   }

   /**
    * Takes the PN from params[0], or queries the device when no PN is given. It then reloads the
    * list and opens a 3000 ms session for the matching entry. When no entry matches, the PN and
    * mode come from a device query, and that queried PN replaces the caller's. A new entry is then
    * generated, appended, persisted if possible and opened. It returns false on a failed query, a
    * null list or any exception.
    */
   public boolean connectDevice(Object... params) {
      boolean success = false;
      String[] dpnPreset = null;

      try {
         this.isOpen();
         String dpn;
         if(params == null || params.length < 1) {
            Log.d(this.TAG, "未指定设备PN,准备尝试发送指令获取设备PN");
            dpnPreset = this.queryDeviceInfo();
            if(dpnPreset == null || dpnPreset.length != 2 || dpnPreset[0] == null || dpnPreset[0].trim().length() <= 0) {
               Log.d(this.TAG, "获取设备PN失败，连接失败");
               return false;
            }
            dpn = dpnPreset[0];
         } else {
            if(params.length < 1) {
               Log.d(this.TAG, "接口调用入参不正确,连接失败");
               return false;
            }
            // A non-String first argument throws ClassCastException here, which is caught and
            // returns false.
            dpn = (String)params[0];
            Log.d(this.TAG, "传入的PN:" + dpn);
         }
         deviceConfigs = loadConfigs(context);
         if(deviceConfigs != null) {
            DeviceConfig config = null;
            config = XmlUtil.findByDeviceType(deviceConfigs, dpn);
            if(config == null) {
               Log.d(this.TAG, "没有找到本机参数");
               if(dpnPreset == null) {
                  Log.d(this.TAG, "准备通讯获取设备参数");
                  dpnPreset = this.queryDeviceInfo();
                  if(dpnPreset == null || dpnPreset.length != 2 || dpnPreset[0] == null || dpnPreset[0].trim().length() <= 0) {
                     Log.d(this.TAG, "查询设备信息失败");
                     return false;
                  }
                  Log.d(this.TAG, "查询设备信息成功");
               } else {
                  Log.d(this.TAG, "准备设置查询PN成功时的参数");
               }

               dpn = dpnPreset[0];
               // The second element is "3" or "0" from queryDeviceInfo, so this yields the
               // changeBaudrate argument that succeeded.
               int baudrate = Integer.valueOf(dpnPreset[1]);
               // Releases the SDK audio used for querying before a session is opened for the new
               // entry.
               DovilaSdkInterface.uninitAudio();
               if(dpn == null || dpn.equals("")) {
                  return false;
               }

               Log.d(this.TAG, "准备保存配置");
               DeviceConfig newConfig = this.createDeviceConfig(dpn, baudrate);
               if(newConfig != null) {
                  // The entry is saved only when the config directory exists. Without it, the next
                  // loadConfigs call, which connectDevice and hasDeviceType make, rebuilds the
                  // list without it.
                  deviceConfigs.add(newConfig);
                  if(ConfigFileStore.hasConfigDir(context)) {
                     ConfigFileStore.saveObject(context, deviceConfigs, this.configKey);
                     Log.d(this.TAG, "配置保存成功");
                  } else {
                     Log.d(this.TAG, "配置保存失败");
                  }

                  AudioAgent audioAgent = SessionUtil.openSession(newConfig, 3000);
                  activeConnection = audioAgent;
                  SessionUtil.testConnection(audioAgent);
                  return true;
               }

               Log.d(this.TAG, "配置信息生成失败");
               return false;
            }

            // Releases the SDK audio before opening the session for the matching entry.
            DovilaSdkInterface.uninitAudio();
            AudioAgent audioAgent = SessionUtil.openSession(config, 3000);
            activeConnection = audioAgent;
            SessionUtil.testConnection(audioAgent);
            return true;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return success;
   }

   /**
    * Reloads the list instead of using deviceConfigs and matches case-insensitively. A null entry
    * met before a match ends the search with false, as do a null context, an empty list or an
    * exception.
    */
   public boolean hasDeviceType(String deviceType) {
      boolean success = false;

      try {
         if(this.context == null) {
            Log.d(this.TAG, "音频未初始化");
            return false;
         }

         List datas = this.loadConfigs(this.context);
         if(datas == null || datas.size() == 0) {
            return false;
         }

         for(int i = 0; i < datas.size(); ++i) {
            DeviceConfig config = (DeviceConfig)datas.get(i);
            if(config == null) {
               Log.d(this.TAG, "当前配置项为空");
               return false;
            }

            String dt = config.getDeviceType();
            if(dt != null && dt.equalsIgnoreCase(deviceType)) {
               return true;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return success;
   }

   /**
    * Wraps the downloaded text in an allConfigs root so several entries parse as one document;
    * bytes use the platform default charset. deviceConfigs is replaced only when parsing returns a
    * list. The parse result is stored under configKey, and true is returned only when the config
    * directory exists. Blank input returns false.
    */
   public boolean updateConfigs(String info) {
      boolean success = false;

      try {
         if(this.context == null) {
            Log.d(this.TAG, "音频SDK未初始化");
            return false;
         }

         if(this.deviceConfigs != null && this.deviceConfigs.size() != 0) {
            Log.d(this.TAG, "当前已有配置信息,准备更新成网络下载的参数");
         } else {
            Log.d(this.TAG, "当前无配置信息,准备保存网络下载的参数");
         }

         if(info != null && info.trim().length() != 0) {
            info = "<allConfigs>" + info + "</allConfigs>";
            Log.d(this.TAG, "准备获取所有参数数据");
            List datas = this.parseConfigs(new ByteArrayInputStream(info.getBytes()));
            if(datas != null) {
               Log.d(this.TAG, "总共有" + datas.size() + "个配置");

               for(int i = 0; i < datas.size(); ++i) {
                  Log.d(this.TAG, "配置" + i + ":" + datas.get(i));
               }

               this.deviceConfigs = datas;
            }

            if(ConfigFileStore.hasConfigDir(this.context)) {
               ConfigFileStore.saveObject(this.context, datas, this.configKey);
               success = true;
            }

            return success;
         }

         Log.d(this.TAG, "网络下载的参数为空，更新配置失败");
      } catch (Exception e) {
         e.printStackTrace();
      }

      return false;
   }

   /**
    * With a PN it raises the volume and calls tryToConnect with 3000. Without one, it tries
    * changeBaudrate(3) and then (0): it reads the PN, releases the SDK, and calls tryToConnect
    * with getMinAvailableAmplitude() as the second argument. If that fails but a PN was read, it
    * activates an agent from prepareDefaultModel without probing. Exceptions end with false.
    */
   protected boolean doConnect(String dpn) {
      boolean success = false;
      Log.d(this.TAG, "STEP doConnect");
      if(dpn == null) {
         try {
            Log.d(this.TAG, "STEP 标准库查询");
            DovilaSdkInterface.setMinAvailableAmplitude(3000);
            if(DovilaSdkInterface.changeBaudrate(3)) {
               Log.e(this.TAG, "STEP 14700:");
               String pn = SessionUtil.readDeviceNumber();
               DovilaSdkInterface.uninitAudio();
               if(this.tryToConnect(pn, DovilaSdkInterface.getMinAvailableAmplitude())) {
                  return true;
               }

               if(pn != null && !pn.equals("")) {
                  DeviceConfig config = XmlUtil.prepareDefaultModel(deviceConfigs, pn);
                  if(config != null) {
                     AudioAgent agent = new AudioAgent(config);
                     agent.initSdk();
                     agent.initAudio();
                     this.activeConnection = agent;
                     return true;
                  }
               }
            }

            if(DovilaSdkInterface.changeBaudrate(0)) {
               Log.e(this.TAG, "STEP 3675:");
               String pn = SessionUtil.readDeviceNumber();
               DovilaSdkInterface.uninitAudio();
               if(this.tryToConnect(pn, DovilaSdkInterface.getMinAvailableAmplitude())) {
                  return true;
               }

               if(pn != null && !pn.equals("")) {
                  DeviceConfig config = XmlUtil.prepareDefaultModel(deviceConfigs, pn);
                  if(config != null) {
                     AudioAgent agent = new AudioAgent(config);
                     agent.initSdk();
                     agent.initAudio();
                     this.activeConnection = agent;
                     return true;
                  }
               }
            }

            Log.d(this.TAG, "STEP 其他库查询");
            DovilaSdkInterface.uninitAudio();
            Log.d(this.TAG, "采用其他驱动..");
            // This branch runs only with at least two entries and uses the first one; a null or
            // default-SDK first entry ends with false.
            if(deviceConfigs != null && deviceConfigs.size() >= 2) {
               DeviceConfig deviceConfig = deviceConfigs.get(0);
               if(deviceConfig == null || deviceConfig.isDefaultSdk()) {
                  return false;
               }

               AudioAgent audioAgent = SessionUtil.openSession(deviceConfig, 3000);
               // The PN read through the first entry's driver decides whether this agent is kept.
               dpn = SessionUtil.readPn(audioAgent);
               Log.d(this.TAG, "其他驱动查询设备信息:" + dpn);
               Log.d(this.TAG, "当前驱动的设备信息:" + deviceConfig.getDeviceType());
               // && binds tighter than ||. With the entry type "D100": a read of "D100" keeps the
               // agent, and a non-empty PN absent from the list also keeps it. A PN listed under
               // another entry, or null, goes on to the retry, and a null PN then fails inside
               // tryToConnect.
               if(deviceConfig.getDeviceType().equals(dpn) || dpn != null && !dpn.equals("") && XmlUtil.findByDeviceType(deviceConfigs, dpn) == null) {
                  this.activeConnection = audioAgent;
                  return true;
               }

               // the reported PN belongs to another driver: release this one and retry with it
               SessionUtil.initDevice(audioAgent);
               audioAgent.uninitAudio();
               this.fallbackConnection = audioAgent;
               // Retries with the other entry's PN and a 3000 ms timeout; the result is that of
               // the retry.
               return this.tryToConnect(dpn, 3000);
            }

            return false;
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else {
         // Only the caller-supplied PN path raises the volume here before connecting.
         AudioUtils.setVolumeToMax(this.context);
         success = this.tryToConnect(dpn, 3000);
      }

      return success;
   }

   /**
    * Opens a session only for a PN that has a config. The agent becomes active only after
    * probeDevice succeeds. A failed probe leaves activeConnection unchanged and shuts the opened
    * agent's audio down.
    */
   protected boolean tryToConnect(String dpn, int timeOut) {
      Log.d(this.TAG, "STEP tryToConnect");
      boolean success = false;
      AudioAgent audioAgent = null;
      // A null or empty PN returns false without opening any session.
      if(dpn != null && !dpn.equals("")) {
         if(this.deviceConfigs != null) {
            // With no entry for the PN, audioAgent stays null and the result is false.
            DeviceConfig config = XmlUtil.findByDeviceType(deviceConfigs, dpn);
            if(config != null) {
               audioAgent = SessionUtil.openSession(config, timeOut);
            } else {
               Log.d(this.TAG, "没有找到本机参数");
            }
         }

         if(audioAgent != null) {
            success = SessionUtil.probeDevice(audioAgent);
            Log.d(this.TAG, "连接结果:" + success);
            if(success) {
               this.activeConnection = audioAgent;
               // Runs only after the agent has become active, so a failed probe never reaches it.
               SessionUtil.testConnection(audioAgent);
            } else {
               audioAgent.uninitAudio();
            }
         }
      }

      return success;
   }
}
