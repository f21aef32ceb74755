/*
 * Extends the Symbian makefile generator so that each check of the build directory generates two
 * files in the project's .generated folder for any project type whose id lacks "lib". The first is
 * a winscw_uid.cpp holding UID values taken from the tool chain options; the second is a .pkg
 * package file named after the build artifact. The .pkg file is skipped, and an earlier generated
 * one removed, when the project already holds some other .pkg file. Both texts are rebuilt in
 * memory on every check but written only when they differ from what is on disk, after which the
 * project is refreshed. isGeneratedResource keeps these files from being reported as generated by
 * the superclass check.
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

@SuppressWarnings("restriction")
public class EKA1WINSCWMakeFileGenerator extends SymbianMakefileGenerator 
{
    /**
     * Project-relative folder that holds every file written here; created on demand.
     */
    protected static final String GENERATED_FOLDER = ".generated";
    /**
     * Starts with a slash so it can be appended straight to GENERATED_FOLDER.
     */
    protected static final String UID_FILE = "/winscw_uid.cpp";
    protected static final String UID_AUTO_HEADER = "//Auto-generated file. Please do not modify.\n";
    protected static final String PKG_AUTO_HEADER = ";Auto-generated file. Please do not modify.\n";
    
    /**
     * Opens the __WINS_UID argument list; makeUIDContentsBuffer appends the values and the closing
     * lines.
     */
    private static final String UID_HEADER = "#include <e32std.h>\n" +
            "#pragma data_seg(\".E32_UID\")\n" +
            "__WINS_UID (\n";
    
    @Override
    protected IPath checkAndCreateBuildDirectory(IManagedBuildInfo buildInfo)
            throws CoreException
    {
        // The superclass result is returned unchanged; the file generation below is only a side
        // effect.
        IPath retVal = super.checkAndCreateBuildDirectory(buildInfo);
        IConfiguration config = buildInfo.getSelectedConfiguration();
        // Falls back to the default configuration when none is selected.
        if (config == null)
            config = buildInfo.getDefaultConfiguration();
        // UID file first, then pkg file; each returns early for library project types on its own.
        checkAndCreateUIDFile(config);
        checkAndCreatePkgFile(config);
        return retVal;
    }

    private void checkAndCreateUIDFile(IConfiguration config) throws CoreException
    {
        // Not for library projects
        String projectTypeId = config.getManagedProject().getProjectType().getId();
        // Any id containing the lowercase substring "lib" counts as a library.
        if (projectTypeId.contains("lib")) 
            return; 
        IFile uidFile = project.getFile(GENERATED_FOLDER + UID_FILE);
        // The .generated folder is created only if missing, so the later write has a parent.
        if (!uidFile.getParent().exists())
            createDirectory(GENERATED_FOLDER);
        createUIDCPPFile(config, uidFile);
    }

    /**
     * 
     * @param config IConfiguration for which the uid contents are to be generated
     */
    private void createUIDCPPFile(IConfiguration config, IFile uidFile) throws CoreException 
    {
        // A CoreException from writing propagates to the caller; only an IOException is printed
        // and dropped.
        StringBuffer buffer = makeUIDContentsBuffer(config);
        try 
        {
            writeFileIfNeeded(config, uidFile, buffer);
        } catch (IOException e) 
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 
     * @param config IConfiguration for which the contents are to be genereated
     * @return contents of the uid file to be generated
     */
    protected StringBuffer makeUIDContentsBuffer(IConfiguration config)
    {
        // Example: -uid1 "0x1", -uid2 "0x2" and no -uid3 give the header, then
        // "0x1,0x2,0x00000000", then a closing parenthesis line and the data_seg reset.
        StringBuffer buffer = new StringBuffer(UID_AUTO_HEADER);
        buffer.append(UID_HEADER);
        IToolChain toolChain = config.getToolChain();
        try {
            // Search for UID1
            for (IOption option : toolChain.getOptions())
            {
                // Takes the first valid option whose command is -uid1 in any case; if there is
                // none, nothing is written for it, not even the comma.
                if (option.isValid() && option.getCommand().toLowerCase()
                        .equals("-uid1"))
                {
                    buffer.append(option.getStringValue()).append(',');
                    break;
                }
            }
            // Search for UID2
            for (IOption option : toolChain.getOptions())
            {
                if (option.isValid() && option.getCommand().toLowerCase()
                        .equals("-uid2"))
                {
                    buffer.append(option.getStringValue()).append(',');
                    break;
                }
            }
            
            // Search for UID3
            String uid3 = "0x00000000";
            for (IOption option : toolChain.getOptions())
            {
                if (option.isValid() && option.getCommand().toLowerCase()
                        .equals("-uid3"))
                {
                    String val = option.getStringValue();
                    // Unlike UID1 and UID2, a missing or blank UID3 keeps the default set above.
                    if (val != null && !val.trim().equals(""))
                        uid3 = val;
                    break;
                }
            }
            buffer.append(uid3);
            buffer.append("\n)\n#pragma data_seg()\n");
        } catch (BuildException e) {
          // On failure the buffer built so far is returned, and the caller still compares and
          // writes it.
          e.printStackTrace();
        }
        return buffer;
    }

    private void writeFileIfNeeded(IConfiguration config, IFile oldFile,
            StringBuffer buffer) throws CoreException, IOException {
        // Lines are read back with a "\n" after each, so CRLF endings on disk still compare equal
        // to the "\n"-separated buffer; any other difference forces a write.
        boolean modified = true;
        if (oldFile.exists()) {
            InputStream contents = null;
            try {
                // true forces the read even if the workspace's view of the file is out of sync
                // with disk.
                contents = oldFile.getContents(true);
                BufferedReader br = new BufferedReader(new InputStreamReader(contents));
                StringBuffer sb = new StringBuffer();
                String s;
                while ((s = br.readLine()) != null)
                    sb.append(s).append("\n");
                if (sb.toString().equals(buffer.toString()))
                    modified = false;
            } finally {
                if (contents != null)
                    contents.close();
            }
        }
        if (modified)
        {
            // The configuration's owner is cast to the project, which is refreshed after the
            // write.
            IProject project = (IProject)config.getOwner();
            // Makes sure the workspace file exists before the buffer is saved into it.
            IFile file = createFile(oldFile.getFullPath());
            Util.save(buffer, file);
            // notify CDT elements of this change
            project.refreshLocal(IResource.DEPTH_INFINITE, null);
        }
    }
    
    /**
     * Creates the file for <code>IPath</code> and marks it as derived.
     * 
     * @param path IPath of the file to be created
     * @return IFile handle for the newly created file
     * @throws CoreException When the underlying layer fails to create the file
     */
    private IFile createFile(IPath path) throws CoreException
    {
        IWorkspaceRoot root = CCorePlugin.getWorkspace().getRoot();
        // When the path does not map to a workspace file as a file-system location, it is used as
        // a workspace path instead.
        IFile newFile = root.getFileForLocation(path);
        if (newFile == null) {
            newFile = root.getFile(path);
        }
        // The file is created empty; the caller writes the real contents afterwards.
        ByteArrayInputStream contents = new ByteArrayInputStream(new byte[0]);
        try
        {
            newFile.create(contents, false, new SubProgressMonitor(new NullProgressMonitor(), 1));
            // Only a newly created file is marked derived here.
            if (!newFile.isDerived()) {
                newFile.setDerived(true);
            }
        } catch (CoreException e ) {
            // PATH_OCCUPIED: the file already exists
            if (e.getStatus().getCode() != IResourceStatus.PATH_OCCUPIED)
            {
                // Any failure other than an occupied path propagates.
                throw e;
            } else {
                // An existing file is refreshed and returned as is, without touching its derived
                // flag.
                newFile.refreshLocal(IResource.DEPTH_ZERO, null);
            }
        }
        return newFile;
    }

    @Override
    public boolean isGeneratedResource(IResource resource)
    {
        // Example: base name "Hello" gives ".generated/Hello.pkg"; the folder, the UID file and
        // this pkg file return false, and every other resource is decided by the superclass.
        String folderPath = GENERATED_FOLDER;
        String uidFilePath = folderPath + UID_FILE; 
        String pkgFilePath = null;
        try 
        {
            // If the macro lookup throws, the pkg path stays null and is not matched.
            pkgFilePath = folderPath + "/" + getMacroValue(config, "BuildArtifactFileBaseName") + "." + "pkg";
        } catch (BuildMacroException e) {
           e.printStackTrace();
        }
        if (resource.getProjectRelativePath().equals(
                project.getFile(folderPath).getProjectRelativePath()) ||
                resource.getProjectRelativePath().equals(
                        project.getFile(uidFilePath).getProjectRelativePath()) ||
                        (pkgFilePath!=null && resource.getProjectRelativePath().equals(
                                project.getFile(pkgFilePath).getProjectRelativePath())))
        {
            return false;
        }
        return super.isGeneratedResource(resource);
    }
    
    protected void checkAndCreatePkgFile(IConfiguration config) throws CoreException
    {
        String projectTypeId = config.getManagedProject().getProjectType().getId();
        if (projectTypeId.contains("lib")) 
            return; 
        String pkgFileName = getMacroValue(config, "BuildArtifactFileBaseName") + "." + "pkg";
        final IFile pkgFile = project.getFile(GENERATED_FOLDER + "/" + pkgFileName);
        // One-bit set used as a mutable flag, since the anonymous visitor can only read final
        // locals.
        final BitSet found = new BitSet(1);
        try
        {
            project.accept(new IResourceVisitor()
            {
                // Descends into every container and looks at each file; once the flag is set,
                // every remaining resource is pruned.
                public boolean visit(IResource resource) 
                                        throws CoreException
                {
                    if (found.get(0))
                        return false;
                    
                    if (resource instanceof IFile) 
                    {
                        IFile file = (IFile)resource;
                        String extn = file.getFileExtension();
                        // The extension match ignores case, so "PKG" counts too.
                        if (extn != null 
                                && extn.toLowerCase().equals("pkg") ) 
                        {
                            // The generated pkg file itself does not count as another package
                            // file.
                            if (!file.equals(pkgFile)) 
                            {
                                // Another pkg file takes precedence: the generated one is deleted
                                // if present and no new one is made.
                                found.set(0);
                                // Delete our pkg file if present. 
                                if (pkgFile.exists()) 
                                {
                                    pkgFile.delete(true, new NullProgressMonitor());
                                    pkgFile.refreshLocal(IResource.DEPTH_ONE, null);
                                    // refresh the project explorer on delete of file
                                    project.refreshLocal(IResource.DEPTH_INFINITE, null);
                                }
                            }
                            return false;
                        }
                        // Don't go down the file system.
                        return false;
                    }
                    return true;
                }
            });
        } catch (CoreException e1) {
            // If the walk fails, generation goes on unless the flag was already set.
            e1.printStackTrace();
        }
        if (found.get(0))
            return;
        
        if (!pkgFile.getParent().exists())
            createDirectory(GENERATED_FOLDER);
        // Written only if the text differs from the file on disk, as decided in writeFileIfNeeded.
        createPkgFile(config, pkgFile);
    
    }
    
    protected String getMacroValue(IConfiguration config, String macroName) throws BuildMacroException
    {
        // The true argument also searches the parent contexts of the configuration.
        return ManagedBuildManager.getBuildMacroProvider()
        .getMacro(macroName, 
                IBuildMacroProvider.CONTEXT_CONFIGURATION, 
                config, true).getStringValue();
    }

    private void createPkgFile(IConfiguration config, IFile pkgFile)
    {
        StringBuffer buffer = makePkgContentsBuffer(config);
        try 
        {
            writeFileIfNeeded(config, pkgFile, buffer);
        } catch (CoreException e) 
        {
           e.printStackTrace();
        } catch (IOException e) 
        {
           e.printStackTrace();
        }
    }

    private StringBuffer makePkgContentsBuffer(IConfiguration config)
    {
        // Example for project "Hello", -uid2 "0x2", -version "V" and artifact Hello.exe: header,
        // ";Languages", "&EN", then #{"Hello"},(0x2),V, then %{"Symbian"} and :"Symbian", then the
        // quoted WINSCW release path of Hello.exe, a dash and "c:\sys\bin\Hello.exe".
        StringBuffer buffer = new StringBuffer(PKG_AUTO_HEADER);
        buffer.append("\n");
        buffer.append(";Languages\n");
        buffer.append("&EN\n");
        buffer.append("\n");
        buffer.append("#{\"");
        // Add project name as the name
        buffer.append(config.getOwner().getName()).append("\"},(");
        IToolChain toolChain = config.getToolChain();
        try 
        {
            for (IOption option : toolChain.getOptions())
            {
                if (option.isValid() && option.getCommand().toLowerCase()
                        .equals("-uid2"))
                {
                    // Only the first valid -uid2 option, compared without case, is used.
                    buffer.append(option.getStringValue()).append("),");
                    break;
                }
            }
            for (IOption option : toolChain.getOptions())
            {
                if (option.isValid() && option.getCommand().toLowerCase()
                        .equals("-version"))
                {
                    // The version value ends the header line and is followed by a blank line.
                    buffer.append(option.getStringValue()).append("\n\n");
                    break;
                }
            }
        } catch (BuildException e) 
        {
           e.printStackTrace();
        }
        buffer.append("%{\"Symbian\"}\n");
        buffer.append("\n:\"Symbian\"\n");
        buffer.append("\n");
        try 
        {
            // Host-side file path first, then a dash and the quoted path under c:\sys\bin.
            buffer.append(getOutputFilePath(config)).append("-");
            buffer.append("\"c:\\sys\\bin\\").append(getOutputFileName(config)).append("\"\n");
        } catch (BuildMacroException e) 
        {
           // On a macro failure the line stops where the lookup failed.
           e.printStackTrace();
        }
        
        return buffer;
    }

    protected String getOutputFilePath(IConfiguration config) throws BuildMacroException
    {
       String dirName = "UREL";
       String filePath = "";
       // Any configuration id containing UDEB in any case uses the UDEB folder; every other one
       // uses UREL.
       if (config.getId().toUpperCase().contains("UDEB"))
       {
           dirName = "UDEB";
       }
       // Example: EPOC32_RELEASE_ROOT "/r", "/" as separator and Hello.exe in a UDEB configuration
       // give /r/WINSCW/UDEB/Hello.exe in double quotes.
       filePath = "\"";
       filePath += getMacroValue(config, "EPOC32_RELEASE_ROOT");
       filePath += File.separator;
       filePath += "WINSCW";
       filePath += File.separator;
       filePath += dirName;
       filePath += File.separator;
       filePath += getOutputFileName(config);
       filePath += "\"";
       return filePath;
    }
    
    private String getOutputFileName(IConfiguration config)
            throws BuildMacroException
    {
        // Base name and extension both come from the build artifact macros, joined by a dot.
        return getMacroValue(config, "BuildArtifactFileBaseName") + "." 
                                    + getMacroValue(config, "BuildArtifactFileExt");
    }


}
