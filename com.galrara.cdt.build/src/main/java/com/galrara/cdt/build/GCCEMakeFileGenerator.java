/*
 * Writes a Symbian PKG file into the project's .generated folder each time the build directory is
 * checked. Library projects are skipped. If the project holds any other .pkg file, the generated
 * one is deleted and no new one is made. The contents come from the project name, the toolchain's
 * -uid2 and -version options and the build artifact macros. The file is rewritten only when its
 * text would change. isGeneratedResource gives the folder and that file special handling, and
 * defers to the parent class for everything else.
 */
package com.galrara.cdt.build;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.BitSet;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.internal.core.model.Util;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * PKG file generator for GCCE.
 * 
 */
public class GCCEMakeFileGenerator extends SymbianMakefileGenerator {

	/**
	 * Project-relative folder that holds the generated pkg file; the same string is used when
	 * creating the file and when recognising it in isGeneratedResource.
	 */
	protected static final String GENERATED_FOLDER = ".generated";
	/**
	 * makePkgContentsBuffer appends one more newline after this, so the file starts with this
	 * comment line and then a blank line.
	 */
	protected static final String PKG_AUTO_HEADER = ";Auto-generated file. Please do not modify.\n";

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.galrara.cdt.build.SymbianMakefileGenerator#checkAndCreateBuildDirectory(org.eclipse.cdt.managedbuilder
	 * .core.IManagedBuildInfo)
	 */
	@Override
	protected IPath checkAndCreateBuildDirectory(IManagedBuildInfo info) throws CoreException {
		// The parent's result is returned unchanged; the pkg step only runs after the parent call
		// has returned without throwing.
		IPath retVal = super.checkAndCreateBuildDirectory(info);

		IConfiguration config = info.getSelectedConfiguration();
		// Falls back to the default configuration when none is selected, so the pkg step always
		// has a configuration to read.
		if (config == null)
			config = info.getDefaultConfiguration();
		checkAndCreatePkgFile(config);
		return retVal;
	}

	protected void checkAndCreatePkgFile(IConfiguration config) throws CoreException {
		String projectTypeId = config.getManagedProject().getProjectType().getId();
		// The check is case-sensitive: only a project type id containing lowercase "lib" skips pkg
		// generation.
		if (projectTypeId.contains("lib"))
			return;
		// For example, a base name "App" gives the handle ".generated/App.pkg"; nothing on disk is
		// created by getting the handle.
		final String pkgFileName = getMacroValue(config, "BuildArtifactFileBaseName") + "." + "pkg";
		final IFile pkgFile = project.getFile(GENERATED_FOLDER + "/" + pkgFileName);
		
		// Check whether any pkg file exits in the project (other than this)
		final BitSet found = new BitSet(1);
		try {
			// Bit 0 of the BitSet acts as a flag the anonymous visitor can set, since it can only
			// capture final locals.
			project.accept(new IResourceVisitor() {
				public boolean visit(IResource resource) throws CoreException {
					// Once a foreign pkg file is found, returning false stops the walk from
					// entering any further folders.
					if (found.get(0))
						return false;
						
					if (resource instanceof IFile) {
						IFile file = (IFile)resource;
						String extn = file.getFileExtension();
						// The extension is compared in lowercase, so "PKG" also counts; the
						// generated file itself is excluded by the equals check.
						if (extn != null && extn.toLowerCase().equals("pkg") && !file.equals(pkgFile)) {
							found.set(0);
							
							// Delete our pkg file (if it exists)
							if (pkgFile.exists()) {
								// FORCE deletes even when the workspace is out of sync with the
								// disk; the refreshes make the deletion visible.
								pkgFile.delete(IResource.FORCE, 
										new NullProgressMonitor());
								pkgFile.refreshLocal(IResource.DEPTH_ONE, null);
								project.refreshLocal(IResource.DEPTH_INFINITE, null);
							}
						}
						// Files have no children, so false is returned for them; folders return
						// true so the walk goes into them.
						return false;
					} else {
						return true;
					}
				}
			});
		} catch (CoreException e) {
			// A failed walk is only printed; the flag may stay clear, and the pkg file is then
			// still generated.
			e.printStackTrace();
		}
		
		if (!found.get(0)) {
			// If we find a pkg file other than ours, we don't need to do anything!
			// If the pkg folder (.generated) doesn't exist, create it
			if (!pkgFile.getParent().exists()) {
				// The parent folder is created first so that the file can be written inside it.
				createDirectory(GENERATED_FOLDER);
			}
			
			createPkgFile(config, pkgFile);
		}
	}
	
	private void createPkgFile(IConfiguration config, IFile pkgFile) {
		StringBuffer buffer = makePkgContentsBuffer(config);
		try {
			// On a CoreException or IOException the error is printed and the pkg file is left as
			// it was.
			writeFileIfNeeded(config, pkgFile, buffer);
		} catch (CoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private StringBuffer makePkgContentsBuffer(IConfiguration config) {
		// make the buffer
		StringBuffer buffer = new StringBuffer(PKG_AUTO_HEADER).append("\n");
		buffer.append(";Languages\n&EN\n\n#{\"");
		// With project "Demo", a -uid2 value U and a -version value V, this header line becomes
		// #{"Demo"},(U),V followed by a blank line.
		buffer.append(config.getOwner().getName()).append("\"},(");

		// add the uid2...buffer
		IToolChain toolChain = config.getToolChain();
		try {
			// The first valid option whose command is "-uid2", ignoring case, is used; if there is
			// none, nothing is appended here.
			for (IOption option : toolChain.getOptions()) {
				if (option.isValid() && option.getCommand().toLowerCase().equals("-uid2")) {
					buffer.append(option.getStringValue()).append("),");
					break;
				}
			}
			// A second pass over the same options finds -version on its own, so the order of the
			// two options in the toolchain does not matter.
			for (IOption option : toolChain.getOptions()) {
				if (option.isValid() && option.getCommand().toLowerCase().equals("-version")) {
					buffer.append(option.getStringValue()).append("\n\n");
					break;
				}
			}
		} catch (BuildException e) {
			e.printStackTrace();
		}
		
		buffer.append("%{\"Symbian\"}\n\n:\"Symbian\"\n\n");
		try {
			// Gives a line of the form "<release root>/GCCE/UREL/App.exe"-"c:\sys\bin\App.exe",
			// mapping the built file to its install path.
			buffer.append(getOutputFilePath(config)).append("-");
			buffer.append("\"c:\\sys\\bin\\").append(getOutputFileName(config)).append("\"\n");
		} catch (BuildMacroException e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * modified starts true, so a missing file is always written.
	 */
	private void writeFileIfNeeded(IConfiguration config, IFile oldFile, StringBuffer buffer) throws CoreException, IOException {
		// compare the contents between the files
		boolean modified = true;
		if (oldFile.exists()) {
			String s;
			InputStream contents = null;
			try {
				contents = oldFile.getContents(true);
				BufferedReader br = new BufferedReader(new InputStreamReader(contents));
				StringBuffer sb = new StringBuffer();

				// readLine drops each line ending, CR-LF included, and a "\n" is added back, so an
				// existing file with either line ending compares equal to the buffer.
				while ((s = br.readLine()) != null)
					sb.append(s).append("\n");

				if (sb.toString().equals(buffer.toString())) {
					modified = false;
				}
			} finally {
				// The stream is closed even when reading fails.
				if (contents != null)
					contents.close();
			}
		}

		// if they're not different, then don't write...
		if (modified) {
			// Casting the owner to IProject requires the configuration to belong to a project.
			IProject project = (IProject) config.getOwner();
			// createFile makes sure a workspace file exists before Util.save writes the buffer
			// into it.
			IFile file = createFile(oldFile.getFullPath());
			Util.save(buffer, file);
			project.refreshLocal(IResource.DEPTH_INFINITE, null); // should make the file visible immediately
		}
	}
	
	private IFile createFile(IPath path) throws CoreException{
		IWorkspaceRoot root = CCorePlugin.getWorkspace().getRoot();

		// The path is first resolved as a file system location; when that gives null it is taken
		// as a workspace path.
		IFile newFile = root.getFileForLocation(path);
		if (newFile == null)
			newFile = root.getFile(path);
		final IFile confirmedFile = newFile;
		// The file is created empty; the caller writes the real content afterwards.
		ByteArrayInputStream contents = new ByteArrayInputStream(new byte[0]);

		try {
			newFile.create(contents, false, new SubProgressMonitor(new NullProgressMonitor(), 1));

			// The file is marked derived.
			if (!newFile.isDerived())
				newFile.setDerived(true);
		} catch (CoreException e) {
			// the file already exists: just refresh it
			if (e.getStatus().getCode() != IResourceStatus.PATH_OCCUPIED)
				throw e;
			// PATH_OCCUPIED means the file already exists, so it is only refreshed; any other
			// failure is rethrown.
			newFile.refreshLocal(IResource.DEPTH_ZERO, null);
		}
		return confirmedFile;
	}

	@Override
	public boolean isGeneratedResource(IResource resource) {
		// If the macro lookup fails, pkgFilePath stays null and only the folder is matched.
		String folderPath = GENERATED_FOLDER;
		String pkgFilePath = null;
		try {
			pkgFilePath = folderPath + 
					"/" + getMacroValue(info.getSelectedConfiguration(), "BuildArtifactFileBaseName") + "." + "pkg";
		} catch (BuildMacroException e) {
			e.printStackTrace();
		}
		// Both handles are built only to compare project-relative paths; the folder is matched
		// through a file handle of the same path.
		if (resource.getProjectRelativePath().equals(project.getFile(folderPath).getProjectRelativePath())
			||
			((pkgFilePath != null) && (resource.getProjectRelativePath().equals(project.getFile(pkgFilePath).getProjectRelativePath()))))
			return false; // folder	or file should be generated - not a resource
		
		return super.isGeneratedResource(resource);
	}

	/*
	 * Returns the value of the macro described by the given key
	 */
	protected String getMacroValue(IConfiguration config, String macroName) throws BuildMacroException {
		// Resolves the macro in the configuration's context, also searching parent contexts.
		return ManagedBuildManager.getBuildMacroProvider().getMacro(macroName, IBuildMacroProvider.CONTEXT_CONFIGURATION, config, true)
				.getStringValue();
	}

	/*
	 * Returns the quoted path of the built output file
	 */
	protected String getOutputFilePath(IConfiguration config) throws BuildMacroException {
		// A configuration id containing "udeb" in any case picks UDEB; any other id picks UREL.
		String dir = config.getId().toUpperCase().contains("UDEB") ? "UDEB" : "UREL";
		String filePath = "\"" + getMacroValue(config, "EPOC32_RELEASE_ROOT");
		filePath += File.separator + "GCCE" + File.separator + dir + File.separator;
		filePath += getOutputFileName(config) + "\"";
		return filePath;
	}

	/*
	 * Returns the output file name
	 */
	private String getOutputFileName(IConfiguration config) throws BuildMacroException {
		// For base name "App" and extension "exe" this yields "App.exe".
		return getMacroValue(config, "BuildArtifactFileBaseName") + "." + getMacroValue(config, "BuildArtifactFileExt");
	}
}
