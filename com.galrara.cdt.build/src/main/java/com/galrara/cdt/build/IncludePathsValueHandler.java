/*
 * Adds the toolchain-level include paths to a tool's include-path option when its options are
 * opened or applied. The toolchain paths come first and duplicates are dropped. Resetting to the
 * default changes nothing, the value is never reported as default, and every enum value is
 * accepted.
 */
package com.galrara.cdt.build;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedOptionValueHandler;
import org.eclipse.cdt.managedbuilder.core.IOption;

/**
 * Value handler class for the MMP user and system include paths
 * 
 */
public class IncludePathsValueHandler implements IManagedOptionValueHandler {

	public boolean handleValue(IBuildObject configuration, IHoldsOptions holder,
			IOption option, String extraArgument, int event) {
		boolean retVal = false;
		IConfiguration config = (IConfiguration)configuration;
		
		try {
			// The toolchain paths are gathered before the event is checked, so a BuildException
			// here fails every event with false.
			Set<String> includePaths = new LinkedHashSet<String>(getGlobalIncludePaths(config, option.getId()));
			
			// Events other than open, apply and set-default match no case and return false.
			switch(event){
			case IManagedOptionValueHandler.EVENT_OPEN:
			case IManagedOptionValueHandler.EVENT_APPLY:
				// the global include paths come first; the LinkedHashSet keeps
				// insertion order and drops duplicates
				includePaths.addAll(Arrays.asList(option.getIncludePaths()));
				
				// With toolchain paths [a, b] and option paths [b, c], the stored value becomes
				// [a, b, c].
				config.setOption(holder, option, includePaths.toArray(new String[includePaths.size()]));
				retVal = true;
				break;
				
			case IManagedOptionValueHandler.EVENT_SETDEFAULT:
				// the default should not do anything
				retVal = true;
			}
		} catch (BuildException e) {
			// On failure the option is left unchanged and false is returned.
			e.printStackTrace();
		}
		
		return retVal;
	}

	public boolean isDefaultValue(IBuildObject configuration, IHoldsOptions holder,
			IOption option, String extraArgument) {
		// Always returns false, so the value is never reported as the default.
		return false;
	}

	public boolean isEnumValueAppropriate(IBuildObject configuration, IHoldsOptions holder,
			IOption option, String extraArgument, String enumValue) {
		return true;
	}
	
	private Collection<String> getGlobalIncludePaths(IConfiguration config, String optionId) throws BuildException {
		// The option id is matched without regard to case. It chooses which toolchain options
		// contribute; if it names neither kind, every valid include-path option of the toolchain
		// contributes.
		boolean isUserIncludePaths   = optionId.toLowerCase().contains("userincludepaths");
		boolean isSystemIncludePaths = optionId.toLowerCase().contains("systemincludepaths");
			
		// A LinkedHashSet keeps the toolchain's option order and drops duplicate paths across
		// options.
		Set<String> globalIncludes = new LinkedHashSet<String>();
		for (IOption option : config.getToolChain().getOptions()) {
			if (option.isValid() && option.getValueType() == IOption.INCLUDE_PATH) {	
				if (isUserIncludePaths) {
					if (option.getId().toLowerCase().contains("userincludepaths"))
						globalIncludes.addAll(Arrays.asList(option.getIncludePaths()));
				} else if (isSystemIncludePaths) {
					if (option.getId().toLowerCase().contains("systemincludepaths"))
						globalIncludes.addAll(Arrays.asList(option.getIncludePaths()));
				} else {
					globalIncludes.addAll(Arrays.asList(option.getIncludePaths()));
				}
			}
		}
		
		return globalIncludes;
	}
}
