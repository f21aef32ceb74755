/*
 * An Eclipse plugin that keeps a map of SDKs keyed by unique id. At start the map is filled from
 * an XML list in the configuration area, and a rescan rebuilds it from extension-point fetchers
 * while keeping manually added entries. Each rescan, add or remove compares the map with the
 * stored list, records newly installed and uninstalled ids, offers a restart dialog on the UI
 * thread when new ids appear, and rewrites the list. `earlyStartup` rescans only when a preference
 * asks for it. Build configurations are matched to an SDK by walking parent chains.
 */
package com.galrara.cdt.sdk;

import com.sun.org.apache.xpath.internal.XPathAPI;
import com.galrara.cdt.sdk.api.ISDK;
import com.galrara.cdt.sdk.api.ISDKListFetcher;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.SAXException;

/*
 * SDK support main plugin class
 * Singleton.
 */
public class SDKSupportPlugin extends AbstractUIPlugin
	implements IStartup {
	
	/**
	 * Computed during class initialization, before any instance exists, so `getUniqueId` falls
	 * back to `PLUGIN_ID` and this becomes "com.galrara.cdt.sdk.devices".
	 */
	public final static String EXTENSION_POINT_DEVICES = getUniqueId()
			+ ".devices"; //$NON-NLS-1$
	public final static String EXTENSION_POINT_BUILD_CONFIG = getUniqueId()
			+ ".buildConfiguration"; //$NON-NLS-1$
	
	// The shared instance.
	private static SDKSupportPlugin plugin;
	
	// The caches
	private Map<String, ISDK> sdkMap = Collections
			.synchronizedMap(new HashMap<String, ISDK>());

	/**
	 * Ids present in the map but absent from the stored list at the last update. This is null
	 * until the first update and is replaced, not mutated, by each update.
	 */
	private Set<String> newlyInstalledSDKIds;

	/**
	 * Ids in the stored list that the map no longer holds, computed by the same update.
	 */
	private Set<String> uninstalledSDKIds;

	/**
	 * Set by `switchContextTo`, or after an update to the first key of the map if it is still
	 * null.
	 */
	private String currentSDKId;

	// Plugin id
	final static String PLUGIN_ID = "com.galrara.cdt.sdk";

	/**
	 * Makes `init` load the stored list at most once.
	 */
	private boolean inited=false;
	
	/**
	 * The constructor.
	 */
	public SDKSupportPlugin() {
		// Publishes the instance that `getDefault` returns until `stop` clears it.
		plugin = this;	
	}

	/**
	 * Returns the bundle's symbolic name while an instance exists, otherwise the constant id.
	 */
	public static String getUniqueId() {
		if (getDefault() == null)
			return PLUGIN_ID;
		return getDefault().getBundle().getSymbolicName();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Runs after `super.start` so the bundle and the configuration location are available.
		init();
	}
	
	/*
	 * Loads the last known SDK list from the configuration area, once.
	 */
	synchronized private void init(){
		if (inited==true) return;
		inited=true;

		DocumentBuilder docBuilder = null;
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// Rejects DOCTYPE declarations, so a list file that carries one fails to parse and
			// loads nothing.
			docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			docBuilder = docBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			ResourcesPlugin.getPlugin().getLog().log(
					new Status(IStatus.ERROR, getUniqueId(), IStatus.ERROR, e
							.getMessage(), e));
			return;
		}
		Location configurationLocation = Platform.getConfigurationLocation();
		File lastKnownListFile = null; 			
		// A read-only configuration area leaves the map empty at start.
		if(configurationLocation.isReadOnly()==false){
		    try	{
			    // Resolves a folder named after the plugin inside the configuration area and
			    // creates it, so a later write of the list file can succeed.
			    URL url = new URL(configurationLocation.getURL(), PLUGIN_ID);
			    File configFolder = new File(url.getFile());
			    if(configFolder.exists()==false){
			        configFolder.mkdirs();
			    }
			    lastKnownListFile = new File(configFolder,"lastKnownSDKList.xml");
		    	
		    	// A missing or malformed file ends the load in one of the empty catch blocks
		    	// below, with the map left as it is.
		    	Document lastKnownDoc = docBuilder.parse(lastKnownListFile);
		    			    	
		    	NodeIterator ni = XPathAPI.selectNodeIterator(lastKnownDoc, "/sdks/sdk");
			    for(Node n=ni.nextNode();n!=null;n=ni.nextNode()){
			    	NamedNodeMap attribs = n.getAttributes();
			    	String id = attribs.getNamedItem("id").getNodeValue();
			    	String name = attribs.getNamedItem("name").getNodeValue();
			    	String epocRoot = attribs.getNamedItem("epocRoot").getNodeValue();
			    	File epocRootFile = new File(epocRoot);
			    	// Entries whose root folder is gone are skipped, so the next update reports
			    	// them as uninstalled.
			    	if(epocRootFile.exists()){
    					try{
	    					ISDK sdk = SDK.getSDK(id, name, epocRootFile);
	    					sdkMap.put(sdk.getUniqueId(), sdk);
    					}catch(Throwable t){
	    		            // A failure for one SDK is logged and the remaining entries are still
	    		            // loaded.
	    		            ResourcesPlugin.getPlugin().getLog().log(new Status(IStatus.ERROR, getUniqueId(), IStatus.ERROR, t.getMessage(), t));
    					}
			    	}
			    }

		    }catch(TransformerException e){
		    }catch(SAXException e){
	    	}catch(IOException e){
		    }
		    return;
		}
	}

	/**
	 * Locks the plugin instance, the same lock `addSDK` and `removeSDK` take, so a rebuild and a
	 * list rewrite never interleave with them.
	 */
	public void rescanSDKs() {
		synchronized(this){
			buildLatestSDKMap();
	
			updateLastKnownSDKList();
		}
	}
	
	private void buildLatestSDKMap(){
		// Holding the synchronized map's own lock is needed to iterate and remove from its key
		// set.
		synchronized(sdkMap){
		
			// Drops every entry that was not added manually, so manual SDKs survive a rescan.
			for(Iterator<String> iter = sdkMap.keySet().iterator();iter.hasNext();){
				if(sdkMap.get(iter.next()).isManuallyAdded()==false)
					iter.remove();
			}
	
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IConfigurationElement[] configElements = registry
					.getConfigurationElementsFor(EXTENSION_POINT_DEVICES);
			ISDKListFetcher sdkListFetcher;
	        for( IConfigurationElement element : configElements ) {
	            IExtension extn = element.getDeclaringExtension();
	            // Each contributed element leads back to every element of its declaring extension,
	            // and each of those names a fetcher class and a path.
	            for( IConfigurationElement devices : extn.getConfigurationElements() ) {
	    			try {
	    				sdkListFetcher = (ISDKListFetcher)
	    						devices.createExecutableExtension("sdkListFetcher");
	    				Map<String,ISDKListFetcher.SDKInfo> sdkList = sdkListFetcher.getSDKList(devices.getAttribute("path"));
	    				for(String sdkId:sdkList.keySet()){
	    					ISDKListFetcher.SDKInfo info = sdkList.get(sdkId);
	    					try{
	    						ISDK sdk = SDK.getSDK(sdkId, info.name, info.epocRoot);
	    						// An SDK with the same unique id replaces any earlier entry.
	    						sdkMap.put(sdk.getUniqueId(), sdk);
        					}catch(Throwable t){
    		    	            ResourcesPlugin.getPlugin().getLog().log(new Status(IStatus.ERROR, getUniqueId(), IStatus.ERROR, t.getMessage(), t));
        					}
	    				}
	    			}catch(Throwable t){
	    	            // A failing fetcher is logged and the other contributions are still
	    	            // processed.
	    	            ResourcesPlugin.getPlugin().getLog().log(new Status(IStatus.ERROR, getUniqueId(), IStatus.ERROR, t.getMessage(), t));
	    			}
	            }
	        }
		}
	}
	
	/**
	 * Reads the previous ids, computes the differences with the map, may show a dialog, rewrites
	 * the file from the map, and picks a default current SDK.
	 */
	private void updateLastKnownSDKList() {
		DocumentBuilder docBuilder = null;
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			docBuilder = docBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			ResourcesPlugin.getPlugin().getLog().log(
					new Status(IStatus.ERROR, getUniqueId(), IStatus.ERROR, e
							.getMessage(), e));
			return;
		}
		
		Location configurationLocation = Platform.getConfigurationLocation();
		// Stays empty when the file cannot be read, so every mapped id then counts as newly
		// installed.
		Set<String> lastKnownSet = new HashSet<String>();
		File lastKnownListFile = null;
		if(configurationLocation.isReadOnly()==false){
		    try	{
			    URL url = new URL(configurationLocation.getURL(), PLUGIN_ID);
			    File configFolder = new File(url.getFile());
			    if(configFolder.exists()==false){
			        configFolder.mkdirs();
			    }
			    lastKnownListFile = new File(configFolder,"lastKnownSDKList.xml");
		    	
		    	Document lastKnownDoc = docBuilder.parse(lastKnownListFile);
		    			    	
		    	NodeIterator ni = XPathAPI.selectNodeIterator(lastKnownDoc, "/sdks/sdk");
			    for(Node n=ni.nextNode();n!=null;n=ni.nextNode()){
			    	lastKnownSet.add(n.getAttributes().getNamedItem("id").getNodeValue());
			    }

		    }catch(TransformerException e){
		    }catch(SAXException e){
	    	}catch(IOException e){
		    }
		}
		
	    // Example: the file lists {A,B} and the map holds {B,C}, giving uninstalled {A} and newly
	    // installed {C}. The TreeSets keep the ids sorted for display.
	    uninstalledSDKIds=new TreeSet<String>(lastKnownSet);
	    uninstalledSDKIds.removeAll(sdkMap.keySet());
	    newlyInstalledSDKIds=new TreeSet<String>(sdkMap.keySet());
	    newlyInstalledSDKIds.removeAll(lastKnownSet);
	    
	    System.out.println("Uninstalled: "+uninstalledSDKIds);
	    System.out.println("Newly installed: "+newlyInstalledSDKIds);
	    
	    if(newlyInstalledSDKIds.size()>0){
			// The dialog is posted to the UI thread because this can run on any thread. It shows
			// the set of this update, which a later update replaces in the field.
			final Set<String> newlyFound = newlyInstalledSDKIds;
			getWorkbench().getDisplay().asyncExec(new Runnable(){
				public void run(){
					IWorkbenchWindow window = getWorkbench()
							.getActiveWorkbenchWindow();
					// With no active window, for example during early startup, no dialog is shown.
					if (window != null) {
						Shell shell = window.getShell();
						RestartDialog
								.show(
										shell,
										"The following SDKs are newly found:\n\n"
												+ newlyFound
												+ "\n\nTo enable eclipse to use these SDKs a restart is recommended. Press yes for a restart and no for letting the changes take effect without restarting.");
					}
				}
			});
	    }
	    
	    // Reuses the same builder to create the replacement document.
	    docBuilder.reset();
	    Document d = docBuilder.newDocument();
	    Node sdks = d.appendChild(d.createElement("sdks"));
	    // Writes the same id, name and absolute epocRoot attributes that `init` reads back.
	    for(String id:sdkMap.keySet()){
	    	Node sdk = sdks.appendChild(d.createElement("sdk"));
	    	NamedNodeMap attribs = sdk.getAttributes();
		    Node idNode = d.createAttribute("id");
		    idNode.setNodeValue(id);
			attribs.setNamedItem(idNode);
		    Node nameNode = d.createAttribute("name");
		    nameNode.setNodeValue(sdkMap.get(id).getName());
			attribs.setNamedItem(nameNode);
		    Node epocRootNode = d.createAttribute("epocRoot");
		    epocRootNode.setNodeValue(sdkMap.get(id).getEpocRoot().getAbsolutePath());
			attribs.setNamedItem(epocRootNode);
	    }
	    DOMSource domSource = new DOMSource(d);
	    TransformerFactory transFactory = TransformerFactory.newInstance();
	    // The whole list file is rewritten from the current map; a read-only configuration area
	    // keeps none.
	    Result fileResult = lastKnownListFile == null ? null : new StreamResult(lastKnownListFile);
	    Transformer transformer;
		try {
			transformer = transFactory.newTransformer();
			// The transformer is still created when there is no file, but nothing is written.
			if (fileResult != null)
				transformer.transform(domSource, fileResult);
		} catch (TransformerConfigurationException e) {
            ResourcesPlugin.getPlugin().getLog().log(new Status(IStatus.ERROR, getUniqueId(), IStatus.ERROR, e.getMessage(), e));
		} catch (TransformerException e) {
            ResourcesPlugin.getPlugin().getLog().log(new Status(IStatus.ERROR, getUniqueId(), IStatus.ERROR, e.getMessage(), e));
		}
	    
	    
	    
	    // Takes the first key in hash order, so the chosen SDK is arbitrary. An empty map leaves
	    // the value null.
	    if(currentSDKId==null){
		    for(Iterator<String> iter = sdkMap.keySet().iterator();iter.hasNext();){
			    currentSDKId=iter.next();
			    break;
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// Clearing the instance makes `getUniqueId` fall back to the constant id.
		plugin=null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static SDKSupportPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// The path is resolved inside this plugin's bundle.
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * @return the newlyInstalledSDKIds
	 */
	public Set<String> getNewlyInstalledSDKIds() {
		// Returns the set from the last update. A later update assigns a new set rather than
		// changing this one.
		return newlyInstalledSDKIds;
	}

	/**
	 * @return the SDKMap
	 */
	public Map<String,ISDK> getSDKMap() {
		// Returns the live synchronized map, so callers iterating it must lock on it, as
		// `buildLatestSDKMap` does.
		return sdkMap;
	}

	/**
	 * @return the uninstalledSDKIds
	 */
	public Set<String> getUninstalledSDKIds() {
		return uninstalledSDKIds;
	}
	
	/**
	 * Returns null for an unknown id.
	 */
	public ISDK getSDK(String sdkUniqueId) {
		return sdkMap.get(sdkUniqueId);
	}
	
	public void switchContextTo(String sdkUniqueId){
		// An unknown id passes null on and ends in a NullPointerException.
		switchContextTo(getSDK(sdkUniqueId));
	}
	
	public void switchContextTo(ISDK sdk){
		// Stores the SDK's `getId` value.
		currentSDKId=sdk.getId();
	}

	public void resolveSDKBuildConfigurations() {
		// Delegates to each SDK in map order.
		for (ISDK sdk : getSDKMap().values()) {
			sdk.resolveBuildConfigurations();
		}
	}
	
	@Override
	public void earlyStartup() {
		IPreferenceStore store = SDKSupportPlugin.getDefault()
				.getPreferenceStore();
		// When the preference is off, the map holds only what `init` loaded.
		if (store.getBoolean(PreferenceConstants.SCAN_ON_STARTUP)) {
			rescanSDKs();
		}
	}

	/**
	 * Returns the first SDK, in map order, owning a configuration equal to `selectedConfig` or one
	 * of its ancestors. It returns null when none matches or when `selectedConfig` is null.
	 */
	public ISDK getSDKForBuildConfiguration(IConfiguration selectedConfig) {
		for (ISDK sdk : getSDKMap().values()) {
			for (IConfiguration config : sdk.getBuildConfigurations().values()) {
				if (isParentConfiguration(config, selectedConfig)) {
					return sdk;
				}
			}
		}
		return null;
	}
	
	private boolean isParentConfiguration(IConfiguration probableParent,
			IConfiguration probableChild) {
		// Compares ids while climbing parents. Example: child C has parent P and `probableParent`
		// is P; C fails the check, then P matches, giving true.
		while(probableChild != null) {
			if (probableParent.getId().equals(probableChild.getId())) {
				return true;
			}
			probableChild = probableChild.getParent();
		}
		return false;
	}

	/**
	 * Builds the SDK from the manifest and then stores it and rewrites the list under the plugin
	 * lock. A missing file raises `SDKException`, and `SDK.getSDK` can throw it too.
	 */
	public ISDK addSDK(File manifestFile) throws SDKException{
		if(manifestFile.exists()){
			ISDK sdk = SDK.getSDK(manifestFile);
			synchronized(this){
				sdkMap.put(sdk.getUniqueId(), sdk);
				
				updateLastKnownSDKList();
			}
			return sdk;
		}
		throw new SDKException(new Status(IStatus.ERROR, getUniqueId(), IStatus.ERROR, "Manifest file not found: "+manifestFile, null));
	}

	public boolean removeSDK(String sdkUniqueId) {
		synchronized(this){
			// The list is rewritten only when an entry was removed, and an unknown id returns
			// false.
			if(sdkMap.remove(sdkUniqueId)!=null){
				updateLastKnownSDKList();
				return true;
			}
			return false;
		}
	}

}
