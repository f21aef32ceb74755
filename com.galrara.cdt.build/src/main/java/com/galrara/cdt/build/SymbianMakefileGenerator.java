package com.galrara.cdt.build;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedOutputNameProvider;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Writes the makefile of a configuration: the file "makefile" in the build folder, which is the
 * project folder named after the configuration. The tools of the configuration's tool chain are
 * taken in order; each one reads the project's sources and the outputs of the tools before it
 * whose extensions it takes, in one rule for all of them (a linker) or in a rule per file. Every
 * command is the one the tool's command-line generator makes; inputs are given relative to the
 * build folder, where make runs, and the macros of the tool's output prefix are resolved. The
 * rule "all" names the outputs no later tool reads.
 */
public class SymbianMakefileGenerator implements IManagedBuilderMakefileGenerator {

	protected static final String MAKEFILE_NAME = "makefile";
	private static final String NEWLINE = "\n";

	/** The project being built. */
	protected IProject project;
	/** The project's build info. */
	protected IManagedBuildInfo info;
	/** The configuration being generated: the selected one, else the default one. */
	protected IConfiguration config;
	/** the targets of the makefile that name no file */
	private final List<String> phonyTargets = new ArrayList<String>();

	public void initialize(IProject project, IManagedBuildInfo info, IProgressMonitor monitor) {
		this.project = project;
		this.info = info;
		this.config = info.getSelectedConfiguration() != null ? info.getSelectedConfiguration() : info.getDefaultConfiguration();
	}

	/**
	 * Creates the build folder, then collects the sources (every file that is not generated) and
	 * writes the makefile.
	 */
	public IPath regenerateMakefiles() throws CoreException {
		IPath buildFolder = checkAndCreateBuildDirectory(info);
		final List<IFile> sources = new ArrayList<IFile>();
		project.accept(resource -> {
			if (isGeneratedResource(resource))
				return false;
			if (resource.getType() == IResource.FILE)
				sources.add((IFile) resource);
			return true;
		});
		StringBuffer makefile;
		try {
			makefile = makeMakefile(buildFolder, sources);
		} catch (BuildException | BuildMacroException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.galrara.cdt.build", e.getMessage(), e));
		}
		IFile file = project.getFile(buildFolder.append(MAKEFILE_NAME));
		ByteArrayInputStream contents = new ByteArrayInputStream(makefile.toString().getBytes());
		if (file.exists())
			file.setContents(contents, true, false, null);
		else {
			file.create(contents, true, null);
			file.setDerived(true, null);
		}
		return buildFolder;
	}

	private StringBuffer makeMakefile(IPath buildFolder, List<IFile> sources) throws BuildException, BuildMacroException {
		// file name as written in the makefile -> whether a later tool reads it
		Map<String, Boolean> files = new LinkedHashMap<String, Boolean>();
		String toProject = "";
		for (int i = 0; i < buildFolder.segmentCount(); i++)
			toProject += "../";
		for (IFile source : sources)
			files.put(toProject + source.getProjectRelativePath().toString(), Boolean.TRUE);
		int sourceCount = files.size();

		StringBuffer rules = new StringBuffer();
		for (ITool tool : config.getToolChain().getTools()) {
			if (!tool.isUsedFor(config.getArtifactExtension()))
				continue;
			List<String> inputs = new ArrayList<String>();
			for (String file : files.keySet())
				if (Arrays.asList(tool.getInputExtensions()).contains(new Path(file).getFileExtension()))
					inputs.add(file);
			if (inputs.isEmpty())
				continue;
			List<List<String>> runs = new ArrayList<List<String>>();
			if (tool.isMultipleInputs())
				runs.add(inputs);
			else
				for (String input : inputs)
					runs.add(Arrays.asList(input));
			String[] flags = tool.getToolCommandFlags();
			String prefix = ManagedBuildManager.getBuildMacroProvider().resolveValueToMakefileFormat(tool.getOutputPrefix(), "", " ",
					IBuildMacroProvider.CONTEXT_CONFIGURATION, config);
			for (List<String> run : runs) {
				for (String input : run)
					files.put(input, Boolean.FALSE);
				String output = getOutputName(tool, run);
				String command = tool.getCommandLineGenerator().generateCommandLineInfo(tool, tool.getToolCommand(), flags,
						tool.getOutputFlag(), prefix, output, run.toArray(new String[run.size()]),
						tool.getCommandLinePattern()).getCommandLine();
				rules.append(output).append(':');
				for (String input : run)
					rules.append(' ').append(input);
				rules.append(NEWLINE).append('\t').append(command).append(NEWLINE).append(NEWLINE);
				files.put(output, Boolean.TRUE);
			}
		}

		StringBuffer makefile = new StringBuffer("# Makefile of the configuration ").append(config.getName()).append(" (")
				.append(config.getId()).append(") of ").append(project.getName()).append(". Generated; do not edit.")
				.append(NEWLINE).append(NEWLINE).append("all:");
		int index = 0;
		for (Map.Entry<String, Boolean> file : files.entrySet())
			if (index++ >= sourceCount && file.getValue())
				makefile.append(' ').append(file.getKey());
		makefile.append(NEWLINE).append(NEWLINE).append(rules).append(".PHONY: all");
		for (String target : phonyTargets)
			makefile.append(' ').append(target);
		makefile.append(NEWLINE);
		return makefile;
	}

	/**
	 * The name of what the tool writes from the inputs: its output-name provider's name, else its
	 * output name (macros resolved), else the first input's base name with the tool's output
	 * extension; the tool's command (a phony target) when it has none of them.
	 */
	private String getOutputName(ITool tool, List<String> inputs) {
		IManagedOutputNameProvider provider = tool.getOutputNameProvider();
		if (provider != null) {
			IPath[] primaryInputs = new IPath[inputs.size()];
			for (int i = 0; i < primaryInputs.length; i++)
				primaryInputs[i] = new Path(inputs.get(i));
			return provider.getOutputNames(tool, primaryInputs)[0].toString();
		}
		if (tool.getOutputName() != null) {
			try {
				return ManagedBuildManager.getBuildMacroProvider().resolveValueToMakefileFormat(tool.getOutputName(), "", " ",
						IBuildMacroProvider.CONTEXT_CONFIGURATION, config);
			} catch (BuildMacroException e) {
				e.printStackTrace();
			}
		}
		if (tool.getOutputExtension() != null)
			return new Path(inputs.get(0)).removeFileExtension().lastSegment() + "." + tool.getOutputExtension();
		phonyTargets.add(tool.getToolCommand());
		return tool.getToolCommand();
	}

	/**
	 * Creates the build folder of the selected configuration (the default one if none is
	 * selected), derived, if it does not exist.
	 * @return the build folder, project relative
	 */
	protected IPath checkAndCreateBuildDirectory(IManagedBuildInfo info) throws CoreException {
		IConfiguration configuration = info.getSelectedConfiguration() != null ? info.getSelectedConfiguration()
				: info.getDefaultConfiguration();
		IPath folder = createDirectory(configuration.getName());
		project.getFolder(folder).setDerived(true, null);
		return folder;
	}

	/**
	 * Creates the project folder (and its parents) if it does not exist.
	 * @return the folder, project relative
	 */
	protected IPath createDirectory(String dirName) throws CoreException {
		IFolder folder = project.getFolder(dirName);
		if (!folder.exists()) {
			if (folder.getParent() instanceof IFolder && !folder.getParent().exists())
				createDirectory(folder.getParent().getProjectRelativePath().toString());
			folder.create(true, true, null);
		}
		return folder.getProjectRelativePath();
	}

	/**
	 * Whether the resource is written by the build: a configuration's build folder, the folder
	 * .generated, or what is in them.
	 */
	public boolean isGeneratedResource(IResource resource) {
		IPath path = resource.getProjectRelativePath();
		if (path.segmentCount() > 0 && path.segment(0).equals(".generated"))
			return true;
		for (IConfiguration configuration : info.getManagedProject().getConfigurations())
			if (project.getFolder(configuration.getName()).getProjectRelativePath().isPrefixOf(path))
				return true;
		return false;
	}
}
