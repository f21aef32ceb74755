package com.galrara.cdt.conference.examples;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import com.galrara.cdt.conference.examples.ui.ProjectItemWizard;
import com.galrara.cdt.conference.examples.ui.ProjectSelectionPage;
import com.galrara.cdt.templateengine.Template;
import com.galrara.cdt.templateengine.TemplateEngine;
import com.galrara.cdt.templateengine.process.ProcessFailureException;
import com.galrara.cdt.testing.EquinoxExtension;

/**
 * The include-folder template as the wizards run it (their pages need a display: the data the pages
 * hand to the template is put together here) on projects with two Symbian configurations of the test
 * SDK (src/test/sdk).
 */
@ExtendWith(EquinoxExtension.class)
class TemplateWizardsTest {

	private static final String INCLUDE = "\"${ProjDirPath}\\inc\"";

	/** A project chosen by the selection, the include-folder template of the project item
	 *  wizard and a folder name: the folder exists and every configuration's user include paths end
	 *  with it, in the saved build info. */
	@Test
	void projectItemWizardAddsTheIncludeFolder() throws Exception {
		final IProject project = project("item");
		final ProjectSelectionPage page = new ProjectSelectionPage();
		page.init(new StructuredSelection(project));
		final Map<String, String> data = new HashMap<String, String>(page.getPageData());
		data.put("folderName", "inc");
		final Template[] templates = TemplateEngine.getTemplateEngine().getTemplates(ProjectItemWizard.WIZARD_ID, "*", "*");
		templates[0].runProcesses(data);

		assertTrue(project.getFolder("inc").exists());
		// read again from the build-info file
		project.getFile(".managedbuild").touch(null);
		assertEquals(List.of(List.of("${ProjDirPath}/inc", INCLUDE), List.of("${ProjDirPath}/inc", INCLUDE)),
				userIncludePaths(project));
	}

	/** The any-template wizard lists every loaded template; the include-folder template asks
	 *  for the project itself and uses a folder that exists already. */
	@Test
	void anyTemplateWizardRunsTheChosenTemplate() throws Exception {
		final Template[] all = TemplateEngine.getTemplateEngine().getAllTemplates();
		assertArrayEquals(TemplateEngine.getTemplateEngine().getTemplates("*", "*", "*"), all);
		final IProject project = project("any");
		project.getFolder("inc").create(true, true, null);
		all[0].runProcesses(Map.of("projectName", "any", "folderName", "inc"));
		assertEquals(INCLUDE, userIncludePaths(project).get(1).get(1));
	}

	/** An empty folder or project name, or a project that is not open, fails the process before the
	 *  build settings change. */
	@Test
	void missingFolderOrProjectFailsTheProcess() throws Exception {
		final IProject project = project("failing");
		final Template template = TemplateEngine.getTemplateEngine().getAllTemplates()[0];
		for (final String[] names : new String[][] {{"failing", ""}, {"", "inc"}}) {
			assertEquals("Create Source Folder failure: a project and a folder name are needed",
					assertThrows(ProcessFailureException.class,
							() -> template.runProcesses(Map.of("projectName", names[0], "folderName", names[1]))).getMessage());
		}
		assertEquals("Create Source Folder failure: no open project none", assertThrows(ProcessFailureException.class,
				() -> template.runProcesses(Map.of("projectName", "none", "folderName", "inc"))).getMessage());
		assertEquals(List.of(List.of("${ProjDirPath}/inc"), List.of("${ProjDirPath}/inc")), userIncludePaths(project));
		assertFalse(ResourcesPlugin.getWorkspace().getRoot().getProject("none").exists());
	}

	// a new project with the build info of a GCCE and a WINSCW configuration
	private static IProject project(final String name) throws Exception {
		final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		final String info = "<managedBuild><configuration id=\"test_com.galrara.cdt.build.projectType.exe_gcce_UDEB\"/>"
				+ "<configuration id=\"test_com.galrara.cdt.build.projectType.exe_winscw.eka2_UDEB\"/></managedBuild>";
		project.getFile(".managedbuild").create(new ByteArrayInputStream(info.getBytes()), true, null);
		return project;
	}

	// the user include paths of each configuration's tool chain
	private static List<List<String>> userIncludePaths(final IProject project) throws Exception {
		final List<List<String>> paths = new ArrayList<List<String>>();
		for (final IConfiguration config : ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations()) {
			for (final IOption option : config.getToolChain().getOptions()) {
				if (option.getId().toLowerCase().contains("userincludepaths")) {
					paths.add(List.of(option.getIncludePaths()));
				}
			}
		}
		return paths;
	}
}
