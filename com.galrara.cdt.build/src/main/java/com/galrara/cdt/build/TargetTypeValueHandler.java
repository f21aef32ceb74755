package com.galrara.cdt.build;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedOptionValueHandler;
import org.eclipse.cdt.managedbuilder.core.IOption;

/**
 * Keeps the configuration's artifact extension equal to the enum command of the selected target
 * type. PostLinkerCommandLineGenerator reads that extension for --targettype and --linkas.
 */
public class TargetTypeValueHandler implements IManagedOptionValueHandler {
	
	public boolean handleValue(IBuildObject configuration, IHoldsOptions holder, IOption option, String extraArgument, int event) {
			// The build object must be an IConfiguration, or the cast throws ClassCastException.
			IConfiguration config = (IConfiguration) configuration;
			switch (event) {
		case IManagedOptionValueHandler.EVENT_SETDEFAULT:
			// setting default: artifact extension from the default target type
			try {
				config.setArtifactExtension(option.getEnumCommand(option.getDefaultValue().toString()));
			} catch (BuildException e) {
				// On BuildException the extension stays as it was, and the event is still reported
				// as handled.
				e.printStackTrace();
			}
			return true;
		case IManagedOptionValueHandler.EVENT_OPEN:
			// open: setting the current artifact extension of configuration
			try {
				config.setArtifactExtension(option.getEnumCommand(option.getValue().toString()));
			} catch (BuildException e) {
				e.printStackTrace();
			}
			return true;
		case IManagedOptionValueHandler.EVENT_APPLY:
			// apply: setting new artifact extension based on new target type, the value of target type is the name of the property (eg. exexp, dll)
			try {
				config.setArtifactExtension(option.getEnumCommand(option.getValue().toString()));
			} catch (BuildException e) {
				e.printStackTrace();
			}
			return true;	
		default:
			// Any other event returns false and leaves the extension untouched.
			return false;
		}
		
	}

	
	
	public boolean isDefaultValue(IBuildObject configuration,
			IHoldsOptions holder, IOption option, String extraArgument) {
		// Always false, so no value of this option is treated as the default.
		return false;
	}

	
	
	public boolean isEnumValueAppropriate(IBuildObject configuration,
			IHoldsOptions holder, IOption option, String extraArgument,
			String newEnumValue) {
		// Every enum value is accepted.
		return true;
	}

}
