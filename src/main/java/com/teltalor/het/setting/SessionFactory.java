/*
 * Builds an AudioParams from a given session. When no session is given, it first loads one from
 * the "audio" entry of the bundled parameter file.
 */
package com.teltalor.het.setting;

import com.teltalor.het.control.DebugLogger;

public class SessionFactory  {

	public static AudioParams create(CommSession commSession)
    {
    	DebugLogger.getInstance().log("I-CSettingFactory.txt",
				"create argument = " + commSession);
        if (commSession == null)
        {
            final String path = "com/teltalor/het/setting/CommParams.xml";
        	DebugLogger.getInstance().log("I-CSettingFactory.txt",
    				"create path = " + path);
            CommParamLoader<CommSession> loader = new CommParamLoader<CommSession>("audio");
            // The loader returns null when nothing matches or parsing fails. AudioParams then
            // falls back to CommSession defaults.
            commSession = loader.loadFromResource(path);           
        }

        AudioParams audioParams = new AudioParams(commSession);
    	DebugLogger.getInstance().log("I-CSettingFactory.txt",
				"create setting = " + audioParams);
        return audioParams;
    }


}
