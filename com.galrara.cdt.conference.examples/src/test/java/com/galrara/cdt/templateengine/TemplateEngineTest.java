package com.galrara.cdt.templateengine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import com.galrara.cdt.templateengine.process.ProcessFailureException;
import com.galrara.cdt.testing.EquinoxExtension;

@ExtendWith(EquinoxExtension.class)
class TemplateEngineTest {

	/** The registered .template file is loaded and offered by wizard id; "*" matches any scenario or
	 *  type, anything else must equal the template's (it declares none). */
	@Test
	void templatesAreLoadedAndChosenByWizardScenarioAndType() {
		final TemplateEngine engine = TemplateEngine.getTemplateEngine();
		final Template[] found = engine.getTemplates("com.galrara.cdt.conference.examples.ProjectItemWizard", "*", "*");
		assertEquals(1, found.length);
		assertEquals("Include Folder", found[0].getLabel());
		assertArrayEquals(new String[] {"projectName", "folderName"}, found[0].getProperties().keySet().toArray());
		assertArrayEquals(found, engine.getTemplates("*", "*", "*"));
		assertEquals(0, engine.getTemplates("other.Wizard", "*", "*").length);
		assertEquals(0, engine.getTemplates("*", "scenario", "*").length);
		assertEquals(0, engine.getTemplates("*", "*", "type").length);
	}

	/** Each $(name) is replaced by the page value, taken as plain text; a name no page supplies fails. */
	@Test
	void argumentsAreResolvedFromThePageData() throws Exception {
		final Map<String, String> data = Map.of("projectName", "p", "folderName", "a$1\\b");
		assertEquals("\"p\\a$1\\b\"", Template.resolve("\"$(projectName)\\$(folderName)\"", data));
		assertEquals("No value for $(other) in \"x$(other)\"",
				assertThrows(ProcessFailureException.class, () -> Template.resolve("x$(other)", data)).getMessage());
	}

	/** A template file's process is found by its registered id; an id nobody registered fails the run. */
	@Test
	void unregisteredProcessFailsTheRun(@TempDir final Path dir) throws Exception {
		final Path file = dir.resolve("t.template");
		Files.writeString(file, "<template label='t'><process type='no.such.process'><argument value='v'/></process></template>");
		final Template template = new Template("w", null, null, file.toUri().toURL());
		assertEquals("No process is registered as no.such.process",
				assertThrows(ProcessFailureException.class, () -> template.runProcesses(Map.of())).getMessage());
	}
}
