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
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Makefile generator that also maintains a .pkg file under the generated folder for every project
 * type whose id does not contain "lib".
 */
public class GCC98MakeFileGenerator extends SymbianMakefileGenerator {

	/**
	*The name of the generated folder.
	*/
	protected final static String GENERATED_FOLDER = ".generated";
	
	/**
	* A string used as a header to warn the user about the auto-generated nature of generated files
	*/
	protected final static String PKG_AUTO_HEADER = ";Auto-generated file. Please do not modify.\n";
		
	/**
	* Creates the build directory and then the .pkg file for the selected configuration.
	*/
	@Override
	protected IPath checkAndCreateBuildDirectory(IManagedBuildInfo info) throws CoreException {
		IPath retVal = super.checkAndCreateBuildDirectory(info);
		IConfiguration config = info.getSelectedConfiguration();
		// Falls back to the default configuration when none is selected, so the .pkg file is built
		// from a real configuration.
		if (config==null) config = info.getDefaultConfiguration();
		
		//Check and create .pkg file based on the project type
		checkAndCreatePkgFile(config);
		
		return retVal;
	}	
	
	/**
	* Check if a package file is needed for the project type of this config.
	* If the project is a library project type, this is not required, so do nothing.
	* If any other .pkg file is found in the project, the generated one is removed.
	* Otherwise a .pkg file is created with the values that the tool chain in
	* this config supplies.
	*@throws CoreException
	*/
	protected void checkAndCreatePkgFile(IConfiguration config) throws CoreException {
		// The match is a case-sensitive substring test on the project type id, so any id
		// containing "lib" anywhere skips .pkg handling.
		String projectTypeId = config.getManagedProject().getProjectType().getId();
		
		//See if the project type is a lib, in which case, we have nothing to do.
		if (projectTypeId.contains("lib"))
			return;
		
		// String.valueOf turns a null macro value into "null", giving "null.pkg" rather than an
		// exception; base name "Demo" gives "Demo.pkg".
		String pkgFileName = new StringBuilder(String.valueOf(getMacroValue(config, "BuildArtifactFileBaseName")))
									.append(".").append("pkg").toString();

		/*check if any other .pkg file is there in the project.
		 * if not, create the generated one
		 */
		final IFile pkgFile = project.getFile(new StringBuilder(GENERATED_FOLDER).append("/").append(pkgFileName).toString());
		// A BitSet serves as a flag the anonymous visitor can set, because it cannot assign a
		// local boolean.
		final BitSet pkgFound = new BitSet(1);
		try {
			project.accept(
			new IResourceVisitor() {
				public boolean visit(IResource resource) throws CoreException {
					// After a match, each later resource returns at once and its children are not
					// visited.
					if (pkgFound.get(0) == true)
						return false;
					if (resource instanceof IFile) {
						IFile file = (IFile) resource;
						String extn = file.getFileExtension();
						// The extension test ignores case, so "App.PKG" also counts.
						if(extn != null && extn.toLowerCase().equals("pkg")){
							// The generated file itself must not count, or every run would delete
							// it.
							if(!file.equals(pkgFile)){
								pkgFound.set(0);
								/*Another pkg file exists, so the generated one is removed*/
								if(pkgFile.exists()){
									pkgFile.delete(IResource.FORCE, new NullProgressMonitor());
									pkgFile.refreshLocal(IFile.DEPTH_ONE, null);
									project.refreshLocal(IProject.DEPTH_INFINITE , null);
								}
							}
						}
						// Files have no children; returning true lets the visitor descend into
						// folders and the project.
						return false;
					} 
					return true;
				}
			});
		} catch (CoreException e1) {
			// A failed walk is only printed; generation still happens if no other .pkg was found
			// before the failure.
			e1.printStackTrace();
		}
		if ( !pkgFound.get(0) ) {
			//we need to generate the pkg file now
			//check if generated folder exists, and if not, create it
			if (!pkgFile.getParent().exists())
				createDirectory(GENERATED_FOLDER);
			createPkgFile(config, pkgFile);
		}
	}
	
	/**
	*This simply generates a .pkg file based on the settings in this configuration
	*/
	private void createPkgFile(IConfiguration config, IFile pkgFile) {
		StringBuffer buffer = makePkgContentsBuffer(config);
		try {
			writeFileIfNeeded(config, pkgFile, buffer);
		} catch (CoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the contents of the .pkg file
	 */
	private StringBuffer makePkgContentsBuffer(IConfiguration config) {
		// For project "Demo" with -uid2 value "0x2" and -version value "1,0,0", the header line
		// reads #{"Demo"},(0x2),1,0,0.
		StringBuffer buffer = new StringBuffer(PKG_AUTO_HEADER);
		buffer.append("\n");
		buffer.append(";Languages").append("\n").append("&EN")
				.append("\n").append("\n");

		buffer.append("#{\"").append(config.getOwner().getName()).append("\"},(");

		IToolChain toolChain = config.getToolChain();
		try {
			IOption[] options = toolChain.getOptions();
			for (IOption option : options) {
				if (option.isValid()) {
					// Only the first valid option whose command equals "-uid2" (ignoring case) is
					// used.
					if(option.getCommand().toLowerCase().equals("-uid2")){
						buffer.append(option.getStringValue()).append("),");
						break;
					}
				}
			}
			// A separate pass keeps the UID before the version whatever order the tool chain lists
			// its options in.
			options = toolChain.getOptions();
			for (IOption option : options) {
				if (option.isValid()) {
					if(option.getCommand().toLowerCase().equals("-version")){
						buffer.append(option.getStringValue()).append("\n").append("\n");
						break;
					}
				}
			}
		} catch (BuildException e) {
			e.printStackTrace();
		}

		buffer.append("%{\"Symbian\"}").append("\n").append("\n").append(":\"Symbian\"").append("\n").append("\n");
		try {
			// Source and target are joined by "-", e.g. "<release
			// root>\ARM4\UREL\Demo.exe"-"c:\sys\bin\Demo.exe"; getOutputFilePath supplies its own
			// quotes.
			buffer.append(getOutputFilePath(config)).append("-");
			buffer.append("\"c:\\sys\\bin\\").append(getOutputFileName(config)).append("\"").append("\n");
		} catch (BuildMacroException e) {
			e.printStackTrace();
		}

		return buffer;
	}
	/**
	 * Writes the contents of the buffer into the pkg file, unless the file already holds them
	 * @param config
	 * @param oldFile
	 * @param buffer
	 * @throws CoreException
	 * @throws IOException
	 */
	private void writeFileIfNeeded(IConfiguration config, IFile oldFile, StringBuffer buffer) throws CoreException, IOException {
		// The existing file is reread line by line with "\n" after each line, so content that
		// differs only in line endings compares equal.
		boolean modified = true;
		if (oldFile.exists()) {
			InputStream contents = null;
			try {
				contents = oldFile.getContents(true);
				BufferedReader reader = new BufferedReader(new InputStreamReader(contents));
				String line;
				StringBuffer readBuffer =  new StringBuffer();
				while ((line = reader.readLine()) != null)
					readBuffer.append(line).append("\n");
				if (readBuffer.toString().equals(buffer.toString()))
					modified = false;
			} finally {
				if (contents != null)
					contents.close();
			}
		}
		// Unchanged content is not rewritten.
		if (modified) {
			//content has to be generated
			IProject project = (IProject) config.getOwner();
			// createFile returns the existing file when the path is occupied, and Util.save then
			// overwrites its contents.
			IFile file = createFile(oldFile.getFullPath());
			Util.save(buffer, file);
			project.refreshLocal(IProject.DEPTH_INFINITE, null);
		}			
	}
	
	
	/**
	 * Creates an empty file at the given path. newFile.isDerived() will be
	 * true for files created by this method. If the path is already occupied,
	 * the existing file is refreshed instead.
	 * 
	 * @param path -
	 *            path for the new file
	 * @return IFile file - a handle to the new file
	 * @throws CoreException
	 */
	private IFile createFile(IPath path) throws CoreException {
		IWorkspace workspace = CCorePlugin.getWorkspace();
		IWorkspaceRoot root  = workspace.getRoot();
		// The path is tried first as a file system location, then as a workspace path.
		IFile newFile = root.getFileForLocation(path);
		if(newFile == null) {
			newFile = root.getFile(path);
		}
		byte[] bytes = new byte[0];
		InputStream stream = new ByteArrayInputStream(bytes);
		
		try {
			newFile.create(stream, false, new SubProgressMonitor(
					new NullProgressMonitor(), 1));
			// Only a newly created file is marked derived here; an existing file reached through
			// the PATH_OCCUPIED branch keeps its current flag.
			if(!newFile.isDerived()) newFile.setDerived(true);
		} catch (CoreException e) {
			// the path is already occupied
			if(e.getStatus().getCode() == IResourceStatus.PATH_OCCUPIED) {
				newFile.refreshLocal(IResource.DEPTH_ZERO, null);
			} else {
				throw e;
			}
		}
		
		return newFile;
	}
	
	/**
	 * The generated folder and this project's own generated .pkg file are not
	 * treated as generated resources; other .pkg files may be created by the user.
	 * Everything else is left to the base class.
	 */
	@Override
	public boolean isGeneratedResource(IResource resource) {
		String folderPath = GENERATED_FOLDER;
		String pkgFilePath = null;
		
		try {
			pkgFilePath = new StringBuilder(folderPath).append("/")
					.append( getMacroValue(info.getSelectedConfiguration(), "BuildArtifactFileBaseName") )
					.append(".").append("pkg").toString();
		} catch (BuildMacroException e) {
			e.printStackTrace();
		}
		
		// Comparison is by project-relative path; if the macro lookup failed, only the generated
		// folder is excluded.
		if (resource.getProjectRelativePath().equals(project.getFile(folderPath).getProjectRelativePath()) ||
			(pkgFilePath!=null && resource.getProjectRelativePath().equals(project.getFile(pkgFilePath).getProjectRelativePath()))
			)
			return false;
		return super.isGeneratedResource(resource);
	}
	
	/**
	*This gets the value of the given build macro in the configuration context
	*@param config
	*@param macroName
	*@throws BuildMacroException
	*@return
	*/
	protected String getMacroValue(IConfiguration config, String macroName) throws BuildMacroException {
		return ManagedBuildManager.getBuildMacroProvider().getMacro(macroName, IBuildMacroProvider.CONTEXT_CONFIGURATION, config, true).getStringValue();
	}
	
	/*This is required as it returns the output file path for the build
	 **/
	 protected String getOutputFilePath(IConfiguration config) throws BuildMacroException {
			/* to generated release directory according to the configuration selected.
			 * the usual patterns are configuration name always end with either UREL or UDEB.
			 */
		 String dir = (config.getId().toUpperCase().contains("UDEB"))? "UDEB" : "UREL";
		 
		 //Initializing filePath with releaseRoot, to avoid write too many append statements
		 String filePath = new StringBuilder("\"").append(getMacroValue(config, "EPOC32_RELEASE_ROOT")).toString();

		 // With release root "C:\Epoc32\release" and an id containing "udeb" in any case, this
		 // gives "C:\Epoc32\release\ARM4\UDEB\Demo.exe" in quotes; every other id uses UREL.
		 filePath = new StringBuilder(filePath).append(File.separator).append("ARM4")
			.append(File.separator).append(dir).append(File.separator)
			.toString();
		 filePath = new StringBuilder(filePath).append(getOutputFileName(config))
					.append("\"").toString();
		 return filePath;
	 }
	 /*Get Application/Binary FileName
	  **/
	 private String getOutputFileName(IConfiguration config) throws BuildMacroException {
		 // Base name "Demo" and extension "exe" give "Demo.exe"; an empty extension gives "Demo.".
		 return new StringBuilder(String.valueOf(getMacroValue(config, "BuildArtifactFileBaseName")))
		 				.append(".").append(getMacroValue(config, "BuildArtifactFileExt")).toString();
	 }
	 
}
