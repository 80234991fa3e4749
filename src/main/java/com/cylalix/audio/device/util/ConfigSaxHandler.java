/*
 * Acts as a SAX callback handler that collects a DeviceConfig for each <mobile> element whose
 * model attribute exactly matches this phone's Build.MODEL. startElement opens a matching block.
 * characters stores the latest text, and endElement copies that text into the setter named by the
 * closing child element. The closing </mobile> appends the config to models. The <version> and
 * <immediate> elements are tracked by separate flags outside the model block.
 */
package com.cylalix.audio.device.util;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import com.cylalix.audio.config.DeviceConfig;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigSaxHandler extends DefaultHandler {
	/**
	 * Filled in document order as matching blocks close. It should be read through getModels after
	 * parsing ends.
	 */
	private List<DeviceConfig> models = new ArrayList<DeviceConfig>();
	public List<DeviceConfig> getModels() {
		return models;
	}

	/**
	 * Still points to the last matched config after </mobile>, so a later <immediate> element can
	 * still update it.
	 */
	private DeviceConfig currentConfig;
	/**
	 * Holds only the most recent characters() chunk. The whitespace between elements also
	 * overwrites it.
	 */
	private String currentText = "";

	private boolean inModelBlock = false;
	
	private boolean inVersion = false;
	private String version = null;

	private boolean inImmediate = false;
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (currentConfig != null) {
			// Text is captured only after a matching <mobile> has been opened. Until then,
			// characters are ignored.
			currentText = new String(ch, start, length);
		}
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// Each recognised child tag hands the current text to one setter and clears it, so an
		// empty element can receive text left over from before.
		if (inModelBlock) {
			if (currentConfig != null && "factory".equals(localName)) {
				currentConfig.setFactory(currentText);
				currentText = "";
			} else if (currentConfig != null && "MinAmplitude".equals(localName)) {
				currentConfig.setMinAmplitude(currentText);
				currentText = "";
			} else if (currentConfig != null && "PCMBuffer".equals(localName)) {
				currentConfig.setPcmBuffer(currentText);
				currentText = "";
			} else if (currentConfig != null && "SampleRate".equals(localName)) {
				currentConfig.setSampleRate(currentText);
				currentText = "";
			} else if (currentConfig != null
					&& "ResponseDelayFir".equals(localName)) {
				currentConfig.setResponseDelayFir(currentText);
				currentText = "";
			} else if (currentConfig != null && "Timeout".equals(localName)) {
				currentConfig.setTimeout(currentText);
				currentText = "";
			} else if (currentConfig != null && "PlayDelay".equals(localName)) {
				currentConfig.setPlayDelay(currentText);
				currentText = "";
			} else if (currentConfig != null && "InitTrackArgs".equals(localName)) {
				currentConfig.setInitTrackArgs(currentText);
				currentText = "";
			} else if (currentConfig != null && "_support_3675_only".equals(localName)) {
				currentConfig.setSupport3675Only(currentText);
				currentText = "";
			} else if (currentConfig != null && "MaxAmplitude".equals(localName)) {
				currentConfig.setMaxAmplitude(currentText);
				currentText = "";
			} else if (currentConfig != null && "ResponseDelay".equals(localName)) {
				currentConfig.setResponseDelay(currentText);
				currentText = "";
			} else if (currentConfig != null && "ResponsePreLength".equals(localName)) {
				currentConfig.setResponsePreLength(currentText);
				currentText = "";
			} else if (currentConfig != null && "PreLength".equals(localName)) {
				currentConfig.setPreLength(currentText);
				currentText = "";
			} else if (currentConfig != null && "EndLength".equals(localName)) {
				currentConfig.setEndLength(currentText);
				currentText = "";
			} else if (currentConfig != null && "deviceType".equals(localName)) {
				currentConfig.setDeviceType(currentText);
				currentText = "";
			}
			// Ends the block and stores the config. A second matching <mobile> later in the file
			// creates another entry.
			if (currentConfig != null && "mobile".equals(localName)) {
				inModelBlock = false;
				models.add(currentConfig);
			}
		}
		// Only the flag is reset. The version value itself was taken from the attribute at the
		// start tag.
		if( inVersion && "version".equals(localName)) {
			inVersion = false;
		} 
		// Applied whether or not a model block is open. It clears the text even when no config
		// exists.
		if( inImmediate && "immediate".equals(localName)) {
			if (currentConfig != null) {
				currentConfig.setImmediate(currentText);
			}
			currentText = "";
			inImmediate = false;
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// The comparison is exact and case-sensitive, so a model attribute differing only in case
		// does not match.
		String model = Build.MODEL;
		if ("mobile".equals(localName)
				&& model.equals(attributes.getValue("model"))) {
			currentConfig = new DeviceConfig();
			currentConfig.setModel(attributes.getValue("model"));
			inModelBlock = true;
		}
		if ("version".equals(localName) ) {
			version = attributes.getValue("version"); 
			inVersion = true;
		}
		if ("immediate".equals(localName) ) {
			inImmediate = true;
		}
	}
}
