/*
 * Keeps the app's menu in static state: fixed built-in entries plus content items loaded from the
 * server as XML, grouped into sections. init must run first, because it stores the activity that
 * every later lookup, string resolution and storage call depends on. It then requests the XML for
 * the device language, asking only for changes since the stored version. On an empty reply it
 * reuses the cached file. parseSectionsXml rebuilds the section list, links child items to their
 * parents and assigns icons, then signals done.
 */
package cz.sw.upis.upisand.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cz.sw.upis.upisand.AviationConstants;
import cz.sw.upis.upisand.DoneCallback;
import cz.sw.upis.upisand.MainActivity;
import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.util.AsyncDataLoader;
import cz.sw.upis.upisand.util.LogUtil;
import cz.sw.upis.upisand.util.XmlParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class MobileContentCache 
{
	public static final String BASE_URL = "http://www.airport.example";
		
	/**
	 * The built-in entries use negative ids, and their titles and sections are filled in by init
	 * from localized strings. home_pickFlight is not added to the menu by parseSectionsXml.
	 */
	public static final MobileContent home = new MobileContent("-1", "", RendererType.Home, "");
	public static final MobileContent home_pickFlight = new MobileContent("-10", "", RendererType.Home, "");
	public static final MobileContent arrivals = new MobileContent("-2", "", RendererType.Arrivals, "");
	public static final MobileContent departures = new MobileContent("-3", "", RendererType.Departures, "");
	public static final MobileContent myFlights = new MobileContent("-4", "", RendererType.MyFlights, "");
	public static final MobileContent fotoreporter = new MobileContent("-5", "", RendererType.Fotoreporter, "");
	
	/**
	 * XLANGX is replaced by the language code, so "en" gives "mobilecontents_cache_en.xml".
	 */
	public static final String CACHE_FILE_NAME = "mobilecontents_cache_XLANGX.xml";
	/**
	 * The language code is appended to form the preference key that holds the last menu version
	 * received.
	 */
	public static final String LATESTS_LOAD_KEY = "mobilecontents_latestLoad_";	
	
	private static MainActivity activity;
	/**
	 * Rebuilt in place on each parse; getSections returns this same list, so holders of it see the
	 * rebuild.
	 */
	private static List<Section> sections = new ArrayList<Section>();
	
	/**
	 * Keys are lowercased localized section titles, so icon lookup only works for sections whose
	 * names match the current language's strings.
	 */
	private static Map<String, Integer> sectionIcoMap = new HashMap<String, Integer>();
	
	private static void initIcons(){
		sectionIcoMap.clear();
		sectionIcoMap.put(loc(R.string.home).toLowerCase(), R.drawable.ico_domu);
		sectionIcoMap.put(loc(R.string.flights).toLowerCase(), R.drawable.ico_lety);
		sectionIcoMap.put(loc(R.string.parking).toLowerCase(), R.drawable.ico_parkovani);
		sectionIcoMap.put(loc(R.string.shops).toLowerCase(), R.drawable.ico_obchody);
		sectionIcoMap.put(loc(R.string.restaurants).toLowerCase(), R.drawable.ico_restaurace);
		sectionIcoMap.put(loc(R.string.passengersServices).toLowerCase(), R.drawable.ico_odbaveni);
		sectionIcoMap.put(loc(R.string.faq).toLowerCase(), R.drawable.ico_faq);
		sectionIcoMap.put(loc(R.string.vipServices).toLowerCase(), R.drawable.ico_vip);
		sectionIcoMap.put(loc(R.string.map).toLowerCase(), R.drawable.ico_maps);
		sectionIcoMap.put(loc(R.string.checkin).toLowerCase(), R.drawable.ico_odbaveni);
		sectionIcoMap.put(loc(R.string.airportServices).toLowerCase(), R.drawable.ico_services);
		sectionIcoMap.put(loc(R.string.atTheAirport).toLowerCase(), R.drawable.ico_airport);
		sectionIcoMap.put(loc(R.string.contacts).toLowerCase(), R.drawable.ico_kontakt);
		
	}
	
	public static void init(MainActivity activity, final DoneCallback<Integer> progressCallback, final DoneCallback<Void> done){
		MobileContentCache.activity = activity;
		
		initIcons();
		
		home.setTitle(loc(R.string.home));
		home_pickFlight.setTitle(loc(R.string.subscribeHelpTitle));
		home_pickFlight.setContent(loc(R.string.subscribeHelp));
		arrivals.setTitle(loc(R.string.arrivals));
		departures.setTitle(loc(R.string.departures));
		myFlights.setTitle(loc(R.string.myflights));
		fotoreporter.setTitle(loc(R.string.fotoreporter_menuitem));
		
		home.setSection(loc(R.string.home));
		arrivals.setSection(loc(R.string.flights));
		departures.setSection(loc(R.string.flights));
		myFlights.setSection(loc(R.string.flights));
		fotoreporter.setSection(loc(R.string.contacts));
		
		// The device language selects both the server URL suffix and the cache file name.
		loadFromServer(done, progressCallback, Locale.getDefault().getLanguage());
	}

	private static void loadFromServer(final DoneCallback<Void> done, final DoneCallback<Integer> progressCallback, final String lang) 
	{
		final String fname = CACHE_FILE_NAME.replace("XLANGX", lang);		
		
		// The server URL is the configured base, the contents path and the language code.
		String url = ServerUrlHelper.getServerUrl(activity) + AviationConstants.MOBILE_CONTENTS_URL + lang;
		final String cached = StorageHelper.loadString(activity, fname);
		
		// A stored version with no cached file is replaced by "-1". With no stored version but a
		// cached file, no version parameter is sent at all.
		String latest = StorageHelper.loadPref(activity, LATESTS_LOAD_KEY + lang);
		// Without a cached copy the full content has to be requested
		if (cached == null || cached.isEmpty())
			latest = "-1";
		if (latest != null)
			url = url + "?version=" + latest;

		// The second argument tells the loader whether the cache file is absent.
		AsyncDataLoader.loadData(url, !StorageHelper.hasString(activity, fname) , new DoneCallback<String>() 
		{
			@Override
			public void done(String result) 
			{
				// An empty or null reply falls back to the cached copy; a non-empty reply
				// overwrites the cache before parsing.
				if (result == null || result.isEmpty()){
					result = cached;
				}else{
					StorageHelper.storeString(activity, result, fname);
				}
				
				parseSectionsXml(result, done, lang);
			}
		});
	}
	
	private static String loc(int id){
		return activity.getResources().getString(id);
	}
	
	public static Section getSectionByTitle(int titleId){
		String title = activity.getResources().getString(titleId);
		for(Section s: sections){
			if (s.title.toLowerCase().equals(title.toLowerCase()))
				return s;
		}
		return null;
	}
	
	public static MobileContent getContentById(String id){
		if (id == null)
			return null;
		
		for(Section s: sections){
			MobileContent mc = getContentByIdRec(id, s.contents);
			if (mc != null)
				return mc;
		}
		return null;
	}	
	
	private static MobileContent getContentByIdRec(String id, List<MobileContent> list){
		
		for(MobileContent mc : list){
			if (id.equals(mc.getId()))
				return mc;
			MobileContent sub = getContentByIdRec(id, mc.getChildren()); 
			if (sub != null)
				return sub;
		}
		return null;
	}
		
	public static List<Section> getSections() {
		return sections;
	}

	/**
	 * Synchronized so that two completed loads cannot interleave their rebuilds of the shared
	 * sections list.
	 */
	protected static synchronized void parseSectionsXml(String xml, DoneCallback<Void> done, final String lang) {
		
		sections.clear();
		
		XmlParser<MobileContent> p = new XmlParser<MobileContent>(){
			@Override
			protected MobileContent onElement(Map<String, String> at) {
				MobileContent mc = new MobileContent();
				mc.setId(at.get("id"));
				mc.setContent(at.get("content"));
				if (at.containsKey("parentid"))
					mc.setParentId(at.get("parentid"));
				mc.setSection(at.get("section"));
				mc.setTitle(at.get("title"));
				// Items without an order attribute sort as 0. Any other non-numeric value makes
				// Integer.parseInt throw.
				mc.setOrder(at.get("order") != null ? Integer.parseInt(at.get("order")) : 0);
				// Titles starting with "contact" or "kontakt" in any case ignore the server's
				// type. Any other item's type must name a RendererType constant exactly, or
				// valueOf throws IllegalArgumentException.
				if (mc.getTitle().toLowerCase().startsWith("contact") || mc.getTitle().toLowerCase().startsWith("kontakt")){
					mc.setType(RendererType.HtmlDetailWithGoToReport);
				}else{
					mc.setType(RendererType.valueOf(at.get("type")));
				}
				mc.setUrl(at.get("url"));
				return mc;
			}
			@Override
			protected void parseOtherThanItemNode(XmlPullParser parser) {
				// The version on the menu element is saved at once, so the next request asks only
				// for changes after it.
				if ("menu".equals(parser.getName().toLowerCase(Locale.US))){
					for(int i=0; i < parser.getAttributeCount(); i++){
						if (parser.getAttributeName(i).equals("version")){
							StorageHelper.storePref(activity, LATESTS_LOAD_KEY + lang, parser.getAttributeValue(i));
						}
					}
				}
			}
		};
		
        List<MobileContent> mcs = p.parse(xml, "item");
        Collections.sort(mcs, new Comparator<MobileContent>() {
			@Override
			public int compare(MobileContent lhs, MobileContent rhs) {
				// Sorts by ascending order; Collections.sort is stable, so items with equal order
				// keep their XML sequence.
				return lhs.getOrder() - rhs.getOrder();
			}
		});

        // Each insert goes to index 0, so the final order is home, arrivals, departures,
        // myFlights, then fotoreporter when enabled, all ahead of the sorted server items.
        if (AviationConstants.fotoreporterEnabled)
        	mcs.add(0, fotoreporter);
        mcs.add(0, myFlights);
        mcs.add(0, departures);
        mcs.add(0, arrivals);
        mcs.add(0, home);
        
        
        Map<String, MobileContent> id2mcs = new HashMap<String, MobileContent>();
        Map<String, List<MobileContent>> id2children = new HashMap<String, List<MobileContent>>();
        for(MobileContent mc: mcs){
        	// A duplicate id replaces the earlier entry here, so children attach to the last item
        	// with that id.
        	id2mcs.put(mc.getId(), mc);
            
            // Contact pages are rendered with the report button
            if("Kontakty".equals(mc.getTitle()) || "Contacts".equals(mc.getTitle()))
            {
            	mc.setType(RendererType.HtmlDetailWithGoToReport);
            }
            
        	// Items with a parent are only collected here. They are attached after the loop, which
        	// lets a child appear before its parent in the list.
        	if (mc.getParentId() != null){
        		List<MobileContent> children = id2children.get(mc.getParentId());
        		if (children == null){
        			children = new ArrayList<MobileContent>();
        			id2children.put(mc.getParentId(), children);
        		}
        		children.add(mc);
        	}else{
        		Section section = null;

        		// Top-level items join the first section whose title matches case-insensitively.
        		// Sections are created in the order they are first seen, so the built-in entries
        		// decide the leading sections.
        		for(Section s: sections){
        			if (s.title.toLowerCase().equals(mc.getSection().toLowerCase())){
        				section = s;
        				break;
        			}
        		}
        		if (section == null){
        			section = new Section(mc.getSection()); 
        			sections.add(section);
        		}
        		section.contents.add(mc);
        	}
        }
        
        // Each parent receives its whole child list in one step; children of an unknown parent are
        // only logged and do not appear anywhere in the menu.
        for(String pId: id2children.keySet()){
        	MobileContent parent = id2mcs.get(pId);
        	if (parent != null)
        		parent.setChildren(id2children.get(pId));
        	else
        		LogUtil.e("Mobile content refers to non existing parent: " + pId);
        }
        
        
        for(Section s: sections){
        	// Sections whose lowercase title is not in the icon map get the map's null result.
        	s.icoResId = sectionIcoMap.get(s.title.toLowerCase());
        }
        
        // Called synchronously once the rebuild is complete, on whatever thread invoked the parse.
        done.done(null);
        
	}
	
	public static boolean isOnline(){
        // Reports true when the active network is connected or still connecting, and false when
        // there is no active network.
        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
         }
        return false; 
	}	
}
