package com.galrara.cdt.build;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

/**
 * This class overrides the EKA1 makefile generator in order to provide
 * a custom hook to generate a different file with UID information.
 */
public class EKA2WINSCWMakeFileGenerator extends EKA1WINSCWMakeFileGenerator {

	//This is the header information that should be present for a WINSCW application
	private static final String UID_HEADER =
		"#include <e32cmn.h>\n"							+
		"#pragma data_seg(\".SYMBIAN\")\n"				+
		"__EMULATOR_IMAGE_HEADER2 (\n";
	
	/**
	 * These defaults are instance fields and are only overwritten when a matching option is found,
	 * so a value read in one call carries into later calls on the same generator.
	 */
	private String uid1 = "0x00000000";
	private String uid2 = "0x00000000";
	private String uid3 = "0x00000000";
	/**
	 * When this is null or blank, uid3 is written in the secure ID slot.
	 */
	private String secureid;
	private String vendorid = "0x70000001";
	private String priority = "EPriorityForeground";
	/**
	 * Empty (no capabilities) unless a -capability option sets it; getProcessedCapabilityFlags
	 * splits it.
	 */
	private String capability = "";
	private String version = "0x00000000";
	private int allowDllData = 0;
	
	private Map<String, Integer> capabilityNames = new HashMap<String, Integer>();
	
	/**
	 * This method generates the contents of the UID file
	 * for WINSCW apps from the toolchain options.
	 * 
	 * The contents are represented by the lines below
	 * (bars are newlines).
	 * 
	 * //Auto-generated file. Please do not modify.|
	 * #include <e32cmn.h>|
	 * #pragma data_seg(".SYMBIAN")|
	 * __EMULATOR_IMAGE_HEADER2 (|
	 * 0x10003A42, \\Required UIDs...		|
	 *  0x101F7D7E,							|
	 *  0x10003A42,							|	
	 *  EPriorityForeground,				|	
	 *  0x00000001u, 0x00000000u,			|\ Capabilities
	 *  0x10003A42,							|	Secure ID (UID3 if unset)
	 *  0x70000001,							|\ Vendor ID
	 *  0x00030001,							|\ Version
	 *  0x00000000							|  Allow DLL data
	 *  )									|
	 *  #pragma data_seg()					|
	 */
	@Override
	protected StringBuffer makeUIDContentsBuffer(IConfiguration config)
	{
		//initialise the buffer with the required header information
		StringBuffer writeToFileBuffer = new StringBuffer("//Auto-generated file. Please do not modify.\n");
		// This opens the __EMULATOR_IMAGE_HEADER2( call, which is closed by the ")" written after
		// allowDllData.
		writeToFileBuffer.append(UID_HEADER);

		IToolChain toolChain = config.getToolChain();

		// Commands are compared in lower case, so -UID1 also matches. Invalid options are skipped,
		// and if two options share a command the later one wins.
		try {

			//add all the options.
			for (IOption option : toolChain.getOptions()) {

				// process all the options.
				if (option.isValid() && option.getCommand().toLowerCase().equals("-uid1")) {
					uid1 = option.getStringValue();
				}else if (option.isValid() && option.getCommand().toLowerCase().equals("-uid2")) {
					uid2 = option.getStringValue();
				}else if (option.isValid() && option.getCommand().toLowerCase().equals("-uid3")) {
					
					String val = option.getStringValue();
					// A blank uid3 keeps the earlier value, so the UID list never gets an empty
					// entry.
					if( val != null && !(val.trim().equals(""))) {
						uid3 = val;
					}
					
	
				}else if (option.isValid() && option.getCommand().toLowerCase().equals("-secureid")) {
					secureid = option.getStringValue();
				}else if (option.isValid() && option.getCommand().toLowerCase().equals("-vendorid")) {
					
					String val = option.getStringValue();
					if( val != null && !(val.trim().equals(""))) {
						vendorid = val;
					}
					
					
				}else if (option.isValid() && option.getCommand().toLowerCase().equals("-priority")) {
					priority = option.getStringValue();
				}else if (option.isValid() && option.getCommand().toLowerCase().equals("-capability")) {
					capability = option.getStringValue();
				}else if (option.isValid() && option.getCommand().toLowerCase().equals("-version")) {
					
					String val = option.getStringValue();
					if( val != null && !(val.trim().equals(""))) {
						// The value must have at least three decimal parts separated by dots or
						// commas (the .pkg writer needs the comma form, "1,0,0"). Fewer parts or
						// a non-number leave the version as it was.
						String[] vals = val.split("[.,]");
						
						try {
							String v1 = Integer.toHexString(new Integer(vals[0]));
							String v2 = Integer.toHexString(new Integer(vals[1]));
							String v3 = Integer.toHexString(new Integer(vals[2]));
						
							// Padding only widens and never truncates. For example, "3.0.1" gives "03"
							// + "00" + "0001" = 0x03000001. A major or minor above 255, or a build
							// above 65535, makes the value longer.
							if(v1.length()<2)
								v1 = "0"+v1;
							if(v2.length()<2)
								v2 = "0"+v2;
							while(v3.length()<4)
								v3 = "0"+v3;
						
							version = "0x" + v1 + v2 + v3 ;
						} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						}
					}
					
					
				}else if (option.isValid() && option.getCommand().toLowerCase().equals("-allowdlldata")) {
					// The header expects a number, so the boolean is written as 1 or 0.
					allowDllData = option.getBooleanValue()?1:0;
				}	
			}
			
			
			//Create the contents of the file, printing the 
			//option values to the file.
			writeToFileBuffer.append(uid1).append(',').append(uid2).append(',').append(uid3).append(',');
			writeToFileBuffer.append(priority).append(',');
			String[] capFlags = getProcessedCapabilityFlags();
			writeToFileBuffer.append(capFlags[0]).append(',').append(capFlags[1]).append(',');
			// The secure ID falls back to uid3 when it is unset or blank.
			if(secureid != null && !(secureid.trim().equals(""))) {
				writeToFileBuffer.append(secureid).append(',');
			}else {
				writeToFileBuffer.append(uid3).append(',');
			}
			
			writeToFileBuffer.append(vendorid).append(',');
			writeToFileBuffer.append(version).append(',');
			// allowDllData is the last argument, so it has no trailing comma before the closing
			// parenthesis.
			writeToFileBuffer.append(allowDllData).append("\n)\n");
			writeToFileBuffer.append("#pragma data_seg()\n");
	
		} catch (BuildException e) {
			// On a BuildException, the buffer is returned holding only what was appended so far,
			// which may be just the header.
			e.printStackTrace();
		}	
		
		return writeToFileBuffer;
	
	}
	
	/**
	 * Takes the selected capabilities and converts them into
	 * hex flags to be written to the UID file. In this
	 * case we populate an array [2] with two strings to be printed
	 * out in the UID file.
	 * 
	 * @return Array with 2 string entries for capabilities.
	 */
	protected String[] getProcessedCapabilityFlags()
	{
		// Only the first word carries capability bits; the second is always written as zero.
		String[] capFlags = new String[2];
		
		 /**
		  * Procedure:
		  * Capabilities are combined into an integer using OR. For a capability
		  * prefixed with "-" (such as -LOCALSERVICES) the value is inverted with
		  * XOR -1 before and after the OR, which clears the capability's bits
		  * instead of setting them. Capabilities without a prefix or with "+"
		  * are simply OR'ed in.
		  */
		Integer value = new Integer(0); 
		Integer capValue = new Integer(0); 
		Integer invert = new Integer(0); 
		
		initCapabilityNames();
		// Tokens are split on single spaces. Each token, upper-cased and without any +/- prefix,
		// is looked up in capabilityNames; an empty or unknown token adds nothing.
		String[] capabilities = capability.split(" ");
		
		for(String cap : capabilities) {
			if(cap.startsWith("-")) {
				invert = -1;
				value = capabilityNames.get(cap.toUpperCase().substring(1));
			}else if(cap.startsWith("+")){
				invert = 0;
				value = capabilityNames.get(cap.toUpperCase().substring(1));
			}else {
				invert = 0;
				value = capabilityNames.get(cap.toUpperCase());
			}
			if (value == null)
				continue;
			// XOR with -1, then OR, then XOR with -1 is the same as clearing the value's bits. For
			// example, ALL 0x000FFFFF with "-LOCALSERVICES" gives 0xFFF00000, then 0xFFF04000,
			// then 0x000FBFFF. Tokens apply in order, so "-TCB ALL" sets TCB again.
			capValue= capValue^(invert);	//XOR
			capValue= capValue | value;		//OR
			capValue= capValue^(invert)	;	//XOR
		}
		
		String hexCapValue = Integer.toHexString(capValue);
		// The value is padded to eight hex digits, so 0x4000 becomes "0x00004000u".
		while(hexCapValue.length() < 8) {
			hexCapValue = "0"+hexCapValue;
		}
		capFlags[0] = "0x" + hexCapValue + "u";
		capFlags[1] = "0x00000000u";
		

		return capFlags;
	}
	
	/**
	 * Initialise the capability name hashmap.
	 */
	private void initCapabilityNames()
	{
		// The map is rebuilt on every call, so any entries from an earlier call are dropped.
		capabilityNames.clear();
		
		capabilityNames.put("NONE",0);
	
		capabilityNames.put("TCB",0x00000001);
		capabilityNames.put("COMMDD",0x00000002);
		capabilityNames.put("POWERMGMT",0x00000004);
		capabilityNames.put("MULTIMEDIADD",0x00000008);
		capabilityNames.put("READDEVICEDATA",0x00000010);
		capabilityNames.put("WRITEDEVICEDATA",0x00000020);
		capabilityNames.put("DRM",0x00000040);
		capabilityNames.put("TRUSTEDUI",0x00000080);
		capabilityNames.put("PROTSERV",0x00000100);
		capabilityNames.put("DISKADMIN",0x00000200);
		capabilityNames.put("NETWORKCONTROL",0x00000400);
		capabilityNames.put("ALLFILES",0x00000800);
		capabilityNames.put("SWEVENT",0x00001000);
		capabilityNames.put("NETWORKSERVICES",0x00002000);
		capabilityNames.put("LOCALSERVICES",0x00004000);
		capabilityNames.put("READUSERDATA",0x00008000);
		capabilityNames.put("WRITEUSERDATA",0x00010000);
		capabilityNames.put("LOCATION",0x00020000);
		capabilityNames.put("SURROUNDINGSDD",0x00040000);
		capabilityNames.put("USERENVIRONMENT",0x00080000);
		
		/* Deprecated */
		capabilityNames.put("ROOT",0x0);
		// Deprecated names map to zero, so they are accepted but set or clear nothing.
		capabilityNames.put("MEDIADD",0x0);
		capabilityNames.put("READSYSTEMDATA",0x0);
		capabilityNames.put("WRITESYSTEMDATA",0x0);
		capabilityNames.put("SOUNDDD",0x0);
		capabilityNames.put("UIDD",0x0);
		capabilityNames.put("KILLANYPROCESS",0x0);
		capabilityNames.put("DEVMAN",0x0);
		capabilityNames.put("PHONENETWORK",0x0);
		capabilityNames.put("LOCALNETWORK",0x0);
		
		// ALL is the OR of every entry, which is 0x000FFFFF because NONE and the deprecated names
		// add nothing. It is put only after the loop, because adding a key while iterating keySet
		// would throw ConcurrentModificationException.
		Integer all = new Integer(0);
		
		for(String capName : capabilityNames.keySet()) {
			all = all | capabilityNames.get(capName);
		}
		
		capabilityNames.put("ALL",all);
		
		
	}
}
