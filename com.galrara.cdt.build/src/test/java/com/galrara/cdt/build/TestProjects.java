package com.galrara.cdt.build;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Projects of the test workspace built as the workbench builds them: the managed-build builder in
 * the build spec, a build-info file naming a configuration of the test SDK (src/test/sdk), and
 * sources in src.
 */
final class TestProjects {

	static final String TYPE = "test_com.galrara.cdt.build.projectType.";

	private TestProjects() {
	}

	/**
	 * Creates the project with the sources (empty files under src) and the build info of the
	 * configuration TYPE + configuration, with the option values given as superClass suffix
	 * (after "com.galrara.cdt.build."), value pairs; then builds it.
	 */
	static IProject build(String name, String configuration, String[] sources, String... optionValues) throws CoreException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription settings = workspace.getDescription();
		settings.setAutoBuilding(false);
		workspace.setDescription(settings);
		IProject project = workspace.getRoot().getProject(name);
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		ICommand builder = description.newCommand();
		builder.setBuilderName(ManagedBuildManager.BUILDER_ID);
		description.setBuildSpec(new ICommand[] { builder });
		project.setDescription(description, null);
		project.getFolder("src").create(true, true, null);
		for (String source : sources)
			write(project.getFile("src/" + source), "");
		StringBuilder info = new StringBuilder("<managedBuild><configuration id=\"" + TYPE + configuration + "\">");
		for (int i = 0; i < optionValues.length; i += 2)
			info.append("<option id=\"o").append(i).append("\" superClass=\"com.galrara.cdt.build.").append(optionValues[i])
					.append("\" value=\"").append(optionValues[i + 1]).append("\"/>");
		write(project.getFile(".managedbuild"), info.append("</configuration></managedBuild>").toString());
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		return project;
	}

	static void write(IFile file, String text) throws CoreException {
		if (file.exists())
			file.setContents(new ByteArrayInputStream(text.getBytes()), true, false, null);
		else
			file.create(new ByteArrayInputStream(text.getBytes()), true, null);
	}

	/** The text of a file of the project, or null when it does not exist. */
	static String read(IProject project, String path) throws IOException {
		IFile file = project.getFile(path);
		return file.exists() ? new String(Files.readAllBytes(file.getLocation().toFile().toPath())) : null;
	}

	/** The command of the makefile rule for that target, in the build folder of the configuration. */
	static String command(IProject project, String buildFolder, String target) throws IOException {
		String makefile = read(project, buildFolder + "/makefile");
		int rule = makefile.indexOf("\n" + target + ":");
		if (rule < 0)
			return null;
		int start = makefile.indexOf("\n\t", rule) + 2;
		return makefile.substring(start, makefile.indexOf('\n', start));
	}
}
