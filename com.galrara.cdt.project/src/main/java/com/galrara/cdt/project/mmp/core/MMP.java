package com.galrara.cdt.project.mmp.core;

import com.galrara.cdt.project.mmp.core.ast.AIFElement;
import com.galrara.cdt.project.mmp.core.ast.BitmapStatementElement;
import com.galrara.cdt.project.mmp.core.ast.IMMPElement;
import com.galrara.cdt.project.mmp.core.ast.PlatformSpecificMMPOverridesElement;
import com.galrara.cdt.project.mmp.core.ast.ResourceStatementElement;
import com.galrara.cdt.project.mmp.core.token.CapValueToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A non-AST version of the MMP element
 * return from the parser.
 *
 */
public class MMP implements IMMPElement{
    
    /**
     * Each list statement accumulates into a HashSet: repeated calls add rather than replace,
     * duplicates collapse to one entry, and iteration order is not the statement order.
     */
    private Set<String> asspLibrarySet = new HashSet<String>();

    private Set<String> debugLibrarySet = new HashSet<String>();

    private Set<String> documentSet = new HashSet<String>();
    
    private Set<String> langSet = new HashSet<String>();
    
    private Set<String> librarySet = new HashSet<String>();
    
    /**
     * Package-private, unlike the other fields. Values for one option keep their order and
     * duplicates, and later calls for the same option append to the earlier list.
     */
    Map<String, List<String>> optionMap = new HashMap<String, List<String>>();
    
    private Set<String> resourceFilesSet = new HashSet<String>();
    
    private Set<String> sourceFilesSet = new HashSet<String>();
    
    /**
     * Applied only when entries are added, so it must be set before SOURCE, RESOURCE and DOCUMENT
     * values; changing it later leaves earlier entries untouched.
     */
    private String sourcePath = null;
    private Set<String> staticLibrarySet = new HashSet<String>();
    
    private Set<String> systemIncludeSet = new HashSet<String>();

    private Set<String> systemResourceSet = new HashSet<String>();

    private Set<String> userIncludeSet = new HashSet<String>();
    
    private Set<String> win32LibrarySet = new HashSet<String>();

    private Set<String> macroSet = new HashSet<String>();
    
    private Set<String> capabilitiesSet = new HashSet<String>();
    
    /** A list of ResourceStatementElement's.*/
    private List<ResourceStatementElement> resourceBlockList = new ArrayList<ResourceStatementElement>();
    
    /** A list of PlatformSpecificMMPOverridesElement's.*/
    private List<PlatformSpecificMMPOverridesElement> platformSpecificBlockList = new ArrayList<PlatformSpecificMMPOverridesElement>();
    
    /** A list of BitmapStatementElement's.*/
    private List<BitmapStatementElement> bitmapBlockList = new ArrayList<BitmapStatementElement>();
	
	private boolean alwaysBuildAsArm = false;
	
	private boolean asspabi = false;
	
	private boolean asspExports = false;
	
	/**
	 * Numeric fields default to 0 when their statement is absent, so an unset value cannot be told
	 * apart from an explicit 0.
	 */
	private int baseAddress;
	
	private boolean compressTarget = false;
	
	// || DefFile | LIT_PATHNAME
	private String defFile = null;
	
	// || EpocHeapSize | NUMBER NUMBER
	private int epocHeapSizeMin;
	private int epocHeapSizeMax;
	
	// || EpocProcessPriority | LIT_STRING
	private String epocProcessPriority = null;
	
	// || EpocStackSize | NUMBER
	private int epocStackSize;
	
	// || ExportLibrary | LIT_PATHNAME
	private String exportLibrary = null;
	
	private boolean exportUnfrozen = false;
	
	// || LinkAs | LIT_PATHNAME
	private String linkAs = null;
	
	private boolean noCompressTarget = false;
	private boolean noExportLibrary = false;
	private boolean noStricteDef = false;
	private boolean srcDbg = false;
	private boolean strictDepend = false;
	
	private String target = null;
	private String targetType = null;
	// || TargetPath | LIT_PATHNAME
	private String targetPath = null;
	
	private int uid1;
	private int uid2;
	private int vendorId;
	
	/**
	 * Null until setAIF is called; single-valued string fields are likewise null when their
	 * statement is absent.
	 */
	private AIFElement aif = null;

    /**
     * All collections are created at field initialization, so collection getters never return
     * null, even when nothing is added.
     */
    public MMP() {
    }
    
    /**
     * Add an ALWAYS_BUILD_AS_ARM token to the MMP object.
     */
    public void setAlwaysBuildAsArm(boolean flag) {
        // Flag setters overwrite, so the last call wins; unset flags stay false.
        alwaysBuildAsArm = flag;
    }
    
    /**
     * Add an ASSPABI token to the MMP object.
     */
    public void setASSPABI(boolean flag) {
        asspabi = flag;
    }
    
    /**
     * Add an ASSPLibrary token to the MMP object.
     */
    public void setASSPLibrary(String[] strings) {
        // A null array throws NullPointerException and an empty array changes nothing; the same
        // holds for every array-taking setter here.
        for (String s: strings) {
            asspLibrarySet.add(s);
        }
    }
    
    /**
     * Add an ASSPEXPORTS token to the MMP object.
     */
    public void setASSPExports(boolean flag) {
        asspExports = flag;
    }
    
    /**
     * Add BaseAddress token to the MMP object.
     */
    public void setBaseAddress(int hexValue) {
        baseAddress = hexValue;
    }
    
    /**
     * Add Capabilities token to the MMP object.
     */
    public void setCapabilities(CapValueToken[] capabilities) {
        for(CapValueToken c : capabilities) {
            // Negative capabilities are stored with a leading minus, so a value X becomes "-X"; X
            // and "-X" are distinct entries and may both be present.
            if(c.isNegative()) capabilitiesSet.add("-" + c.getValue());
            else capabilitiesSet.add(c.getValue());
        }
    }
    
    /**
     * Add CompressTarget token to the MMP object.
     */
    public void setCompressTarget(boolean flag) {
        compressTarget = flag;
    }
    
    /**
     * Add DebugLibrary token to the MMP object.
     */
    public void setDebugLibrary(String[] strings) {
        for(String s: strings){
            debugLibrarySet.add(s);
        }
    }
    
    /**
     * Add DefFile token to the MMP object.
     */
    public void setDefFile(String s){
        // Single-valued setters overwrite the previous value rather than accumulating.
        defFile = s;
    }
    
    /**
     * Add Document token to the MMP object.
     */
    public void setDocument(String[] strings) {
        for (String s: strings) {
            // A backslash is put between sourcePath and the name unless sourcePath ends with a
            // separator: "src" + "a.txt" gives "src\a.txt".
            if(sourcePath != null) documentSet.add(sourcePath + (sourcePath.endsWith("\\") || sourcePath.endsWith("/") ? "" : "\\") + s);
            else documentSet.add(s);
        }
    }

    /**
     * Add EPOCHeapSize token to the MMP object.
     */
    public void setEPOCHeapSize(int min, int max) {
        // Both bounds are stored as given; their relative order is not checked here.
        this.epocHeapSizeMin = min;
        this.epocHeapSizeMax = max;
    }
    
    /**
     * Add EPOCProcessPriority token to the MMP object.
     */
    public void setEPOCProcessPriority(String priValue) {
        this.epocProcessPriority = priValue;
    }
    
    /**
     * Add EPOCStackSize token to the MMP object.
     */
    public void setEPOCStackSize(int size) {
        this.epocStackSize = size;
    }
    
    /**
     * Add ExportLibrary token to the MMP object.
     */
    public void setExportLibrary(String libraryName) {
        exportLibrary = libraryName;
    }
    
    /**
     * Add ExportUnfrozen token to the MMP object.
     */
    public void setExportUnfrozen(boolean flag) {
        exportUnfrozen = flag;
    }
    
    /**
     * Add Language token to the MMP object.
     */
    public void setLang(String[] strings) {
        for (String s: strings) {
            langSet.add(s);
        }
    }

    /**
     * Add Library token to the MMP object.
     */
    public void setLibrary(String[] strings) {
        for(String s: strings){
            librarySet.add(s);
        }
    }

    /**
     * Add LinkAs token to the MMP object.
     */
    public void setLinkAs(String s) {
        linkAs = s;
    }

    /**
     * Add Macro token to the MMP object.
     */
    public void setMacro(String[] strings){
        for(String s: strings){
            macroSet.add(s);
        }
    }
    
    /**
     * Add NoCompressTarget token to the MMP object.
     */
    public void setNoCompressTarget(boolean flag) {
        noCompressTarget = flag;
    }
    
    /**
     * Add NoExportLibrary token to the MMP object.
     */
    public void setNoExportLibrary(boolean flag) {
        noExportLibrary = flag;
    }
    
    /**
     * Add NoStricteDef token to the MMP object.
     */
    public void setNoStrictDef(boolean flag) {
        noStricteDef = flag;
    }
    
    /**
     * Add Option token to the MMP object.
     */
    public void setOption(String option, String[] strings) {
    	// Creates the list on first use of an option so later calls append instead of replacing
    	// it.
    	List<String> optsList = optionMap.get(option);
		if (optsList == null) {
			optionMap.put(option, (optsList = new ArrayList<String>()));
		}
		// Duplicates within one call and across calls are all kept.
		optsList.addAll((Arrays.asList(strings)));
    }

    /**
     * Add Resource token to the MMP object.
     */
    public void setResource(String[] strings) {
        for(String s: strings) {
            // Uses the path in effect at this call; a null path leaves names unchanged.
            if(sourcePath != null) resourceFilesSet.add(sourcePath + (sourcePath.endsWith("\\") || sourcePath.endsWith("/") ? "" : "\\") + s);
            else resourceFilesSet.add(s);
        }
    }

    /**
     * Add Source token to the MMP object.
    */
    public void setSource(String[] strings) {
        for(String s: strings){
            // A file named twice under the same path is stored once; under different paths it is
            // stored twice.
            if(sourcePath != null) sourceFilesSet.add(sourcePath + (sourcePath.endsWith("\\") || sourcePath.endsWith("/") ? "" : "\\") + s);
            else sourceFilesSet.add(s);
        }
    }
    
    /**
     * Set SourcePath to the MMP object.
     */
    public void setSourcePath(String s) {
        // Only affects later setSource, setResource and setDocument calls; null turns prefixing
        // off for them.
        sourcePath = s;
    }
    
    /**
     * Add SrcDbg token to the MMP object.
     */
    public void setSrcDbg(boolean flag) {
        srcDbg = flag;
    }
    
    /**
     * Add StaticLibrary token to the MMP object.
     */
    public void setStaticLibrary(String[] strings) {
        for(String s: strings){
            staticLibrarySet.add(s);
        }
    }
    
    /**
     * Add Strict Dependency token to the MMP object.
     */
    public void setStrictDepend(boolean flag) {
        strictDepend = flag;
    }

    /**
     * Add SystemInclude token to the MMP object.
     */
    public void setSystemInclude(String[] strings) {
        for(String s: strings) {
            systemIncludeSet.add(s);
        }
    }

    /**
     * Add SystemResource token to the MMP object.
     */
    public void setSystemResource(String[] strings) {
        for(String s: strings) {
            systemResourceSet.add(s);
        }
    }

    public void setTarget(String s) {
        target = s;
    }
    
    public void setTargetType(String targettype) {
        this.targetType = targettype;
    }

    public void setTargetPath(String s) {
        targetPath = s;
    }

    /**
     * Add UserInclude token to the MMP object.
     */
    public void setUserInclude(String[] strings) {
        for(String s: strings){
            userIncludeSet.add(s);
        }
    }
    
    /**
     * Add Win32Library token to the MMP object.
     */
    public void setWin32Library(String[] strings){
        for(String s: strings) {
            win32LibrarySet.add(s);
        }
    }
    
    /**
     * Add UID1 to the MMP object
     * @param uid
     */
    public void setUID1(int uid) {
    	uid1 = uid;
    }
    
    /**
     * Add UID2 to the MMP object
     * @param uid
     */
    public void setUID2(int uid) {
    	uid2 = uid;
    }
    
    /**
     * Add VendorId to the MMP object
     * @param id
     */
    public void setVendorId(int id) {
    	vendorId = id;
    }
    
    /**
     * Add AIF to the MMP object
     * @param aifElement
     */
    public void setAIF(AIFElement aifElement) {
    	// Replaces any previous AIF; only one is kept.
    	aif = aifElement;
    }
    
    /**
     * Add resource block to a list.
     */
    public void addResourceBlock(
            ResourceStatementElement resourceStatementElement) {
        // Block lists keep insertion order and duplicates, unlike the sets above.
        resourceBlockList.add(resourceStatementElement);
    }
    
    /**
     * Add bitmap block to a list.
     */
    public void addBitmapBlock(
            BitmapStatementElement bitmapStatementElement) {
        bitmapBlockList.add(bitmapStatementElement);
    }

    /**
     * Add platform block to a list.
     */
    public void addPlatformBlock(
            PlatformSpecificMMPOverridesElement platformSpecificMMPOverridesElement) {
        platformSpecificBlockList.add(platformSpecificMMPOverridesElement);
    }

    /**
     * Same fixed value for every instance, whatever has been set.
     */
    public int getKind(){
        return 58;
    }

    /**
     * @return the aif
     */

    public AIFElement getAif() {
        return aif;
    }

    /**
     * @return the alwaysBuildAsArm
     */

    public boolean isAlwaysBuildAsArm() {
        return alwaysBuildAsArm;
    }

    /**
     * @return the asspabi
     */

    public boolean isAsspabi() {
        return asspabi;
    }

    /**
     * @return the asspExports
     */

    public boolean isAsspExports() {
        return asspExports;
    }

    /**
     * @return the asspLibrarySet
     */

    public Set<String> getAsspLibrarySet() {
        // Getters hand out the internal collections themselves, so changes made by callers alter
        // this object.
        return asspLibrarySet;
    }

    /**
     * @return the baseAddress
     */

    public int getBaseAddress() {
        return baseAddress;
    }

    /**
     * @return the capabilitiesSet
     */

    public Set<String> getCapabilitiesSet() {
        return capabilitiesSet;
    }

    /**
     * @return the compressTarget
     */

    public boolean isCompressTarget() {
        return compressTarget;
    }

    /**
     * @return the debugLibrarySet
     */

    public Set<String> getDebugLibrarySet() {
        return debugLibrarySet;
    }

    /**
     * @return the defFile
     */

    public String getDefFile() {
        return defFile;
    }

    /**
     * @return the documentSet
     */

    public Set<String> getDocumentSet() {
        return documentSet;
    }

    /**
     * @return the epocHeapSizeMax
     */

    public int getEpocHeapSizeMax() {
        return epocHeapSizeMax;
    }

    /**
     * @return the epocHeapSizeMin
     */

    public int getEpocHeapSizeMin() {
        return epocHeapSizeMin;
    }

    /**
     * @return the epocProcessPriority
     */

    public String getEpocProcessPriority() {
        return epocProcessPriority;
    }

    /**
     * @return the epocStackSize
     */

    public int getEpocStackSize() {
        return epocStackSize;
    }

    /**
     * @return the exportLibrary
     */

    public String getExportLibrary() {
        return exportLibrary;
    }

    /**
     * @return the exportUnfrozen
     */

    public boolean isExportUnfrozen() {
        return exportUnfrozen;
    }

    /**
     * @return the langSet
     */

    public Set<String> getLangSet() {
        return langSet;
    }

    /**
     * @return the librarySet
     */

    public Set<String> getLibrarySet() {
        return librarySet;
    }

    /**
     * @return the linkAs
     */

    public String getLinkAs() {
        return linkAs;
    }

    /**
     * @return the macroSet
     */

    public Set<String> getMacroSet() {
        return macroSet;
    }

    /**
     * @return the noCompressTarget
     */

    public boolean isNoCompressTarget() {
        return noCompressTarget;
    }

    /**
     * @return the noExportLibrary
     */

    public boolean isNoExportLibrary() {
        return noExportLibrary;
    }

    /**
     * @return the noStricteDef
     */

    public boolean isNoStricteDef() {
        return noStricteDef;
    }

    /**
     * @return the optionMap
     */

    public Map<String, List<String>> getOptionMap() {
        // The returned map and its lists are the live internal ones.
        return optionMap;
    }

    /**
     * @return the resourceFilesSet
     */

    public Set<String> getResourceFilesSet() {
        return resourceFilesSet;
    }

    /**
     * @return the sourceFilesSet
     */

    public Set<String> getSourceFilesSet() {
        return sourceFilesSet;
    }

    /**
     * @return the sourcePath
     */

    public String getSourcePath() {
        return sourcePath;
    }

    /**
     * @return the srcDbg
     */

    public boolean isSrcDbg() {
        return srcDbg;
    }

    /**
     * @return the staticLibrarySet
     */

    public Set<String> getStaticLibrarySet() {
        return staticLibrarySet;
    }

    /**
     * @return the strictDepend
     */

    public boolean isStrictDepend() {
        return strictDepend;
    }

    /**
     * @return the systemIncludeSet
     */

    public Set<String> getSystemIncludeSet() {
        return systemIncludeSet;
    }

    /**
     * @return the systemResourceSet
     */

    public Set<String> getSystemResourceSet() {
        return systemResourceSet;
    }

    /**
     * @return the target
     */

    public String getTarget() {
        return target;
    }

    /**
     * @return the targetPath
     */

    public String getTargetPath() {
        return targetPath;
    }

    /**
     * @return the targetType
     */

    public String getTargetType() {
        return targetType;
    }

    /**
     * @return the uid1
     */

    public int getUid1() {
        return uid1;
    }

    /**
     * @return the uid2
     */

    public int getUid2() {
        return uid2;
    }

    /**
     * @return the userIncludeSet
     */

    public Set<String> getUserIncludeSet() {
        return userIncludeSet;
    }

    /**
     * @return the vendorId
     */

    public int getVendorId() {
        return vendorId;
    }

    /**
     * @return the win32LibrarySet
     */

    public Set<String> getWin32LibrarySet() {
        return win32LibrarySet;
    }

	/**
	 * The returned list is the live internal one; adding to it has the same effect as
	 * addBitmapBlock.
	 */
	public List<BitmapStatementElement> getBitmapBlockList() {
		return bitmapBlockList;
	}

	public List<PlatformSpecificMMPOverridesElement> getPlatformSpecificBlockList() {
		return platformSpecificBlockList;
	}

	public List<ResourceStatementElement> getResourceBlockList() {
		return resourceBlockList;
	}

	/**
	 * One "NAME value" line per field that is set (flags print their name only), then one line
	 * per START block.
	 */
	@Override
	public String toString() {
		StringBuilder sb = append(new StringBuilder(), "\n", "TARGET", target, "TARGETTYPE", targetType,
				"TARGETPATH", targetPath,
				"UID", uid1 == 0 && uid2 == 0 ? null : String.format("0x%08x 0x%08x", uid1, uid2),
				"VENDORID", vendorId == 0 ? null : String.format("0x%08x", vendorId), "CAPABILITY", capabilitiesSet,
				"SOURCEPATH", sourcePath, "SOURCE", sourceFilesSet, "USERINCLUDE", userIncludeSet,
				"SYSTEMINCLUDE", systemIncludeSet, "LIBRARY", librarySet, "STATICLIBRARY", staticLibrarySet,
				"DEBUGLIBRARY", debugLibrarySet, "ASSPLIBRARY", asspLibrarySet, "WIN32_LIBRARY", win32LibrarySet,
				"RESOURCE", resourceFilesSet, "SYSTEMRESOURCE", systemResourceSet, "DOCUMENT", documentSet,
				"LANG", langSet, "MACRO", macroSet, "OPTION", optionMap, "DEFFILE", defFile,
				"EXPORTLIBRARY", exportLibrary, "LINKAS", linkAs, "EPOCPROCESSPRIORITY", epocProcessPriority,
				"EPOCSTACKSIZE", epocStackSize, "EPOCHEAPSIZE", epocHeapSizeMin == 0 && epocHeapSizeMax == 0
						? null : epocHeapSizeMin + " " + epocHeapSizeMax,
				"BASEADDRESS", baseAddress == 0 ? null : String.format("0x%08x", baseAddress),
				"ALWAYS_BUILD_AS_ARM", alwaysBuildAsArm, "ASSPABI", asspabi, "ASSPEXPORTS", asspExports,
				"COMPRESSTARGET", compressTarget, "NOCOMPRESSTARGET", noCompressTarget, "EXPORTUNFROZEN", exportUnfrozen,
				"NOEXPORTLIBRARY", noExportLibrary, "NOSTRICTDEF", noStricteDef, "SRCDBG", srcDbg,
				"STRICTDEPEND", strictDepend, "AIF", aif == null ? null
						: String.join(" ", aif.getTargetFile(), aif.getSourcePath(), aif.getResource())
						+ (aif.getColorDepth() == null ? "" : " " + aif.getColorDepth().getName())
						+ " " + String.join(" ", aif.getSourceBitmapList()));
		for (ResourceStatementElement r : resourceBlockList)
			append(sb.append("START RESOURCE ").append(r.getSourceFile()), "", " TARGET", r.getTargetFile(),
					" TARGETPATH", r.getTargetPath(), " HEADER", r.isHeader(), " LANG", r.getLang(),
					" UID", r.getUid1() == 0 && r.getUid2() == 0 ? null
							: String.format("0x%08x 0x%08x", r.getUid1(), r.getUid2())).append(" END\n");
		for (BitmapStatementElement b : bitmapBlockList)
			append(sb.append("START BITMAP ").append(b.getTargetFile()), "", " TARGETPATH", b.getTargetPath(),
					" HEADER", b.isHeader(), " SOURCEPATH", b.getSourcePath(), " SOURCE", b.getSource() == null
							? null : b.getSource().getColorDepth().getName() + " "
							+ String.join(" ", b.getSource().getSourceBitmapLists())).append(" END\n");
		for (PlatformSpecificMMPOverridesElement p : platformSpecificBlockList)
			sb.append("START ").append(p.getPlatform()).append('\n').append(p)
					.append(p.isCopyForStaticLinkage() ? "COPY_FOR_STATIC_LINKAGE\n" : "").append("END\n");
		return sb.toString();
	}

	/**
	 * Appends name and value for each pair whose value is set, then sep; a true flag appends its
	 * name only.
	 */
	@SuppressWarnings("unchecked")
	private static StringBuilder append(StringBuilder sb, String sep, Object... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			if (v instanceof String[]) v = String.join(" ", (String[]) v);
			if (v instanceof Collection) v = String.join(" ", (Collection<String>) v);
			if (v != null && !v.equals(0) && !v.equals(false) && !v.equals("")
					&& !(v instanceof Map && ((Map<?, ?>) v).isEmpty()))
				sb.append(pairs[i]).append(v.equals(true) ? "" : " " + v).append(sep);
		}
		return sb;
	}

}
