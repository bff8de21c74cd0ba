/*
 * Maps each kind of screen renderer to the fragment class that displays it, so code holding a
 * RendererType reads the matching UFragment subclass from the public clazz field. Each constant
 * carries exactly one class, fixed when the constant is constructed.
 */
package cz.sw.upis.upisand.model;

import cz.sw.upis.upisand.TestContentFragment;
import cz.sw.upis.upisand.UFragment;
import cz.sw.upis.upisand.dashboard.DashboardFragment;
import cz.sw.upis.upisand.flightlist.ArrivalsListFragment;
import cz.sw.upis.upisand.flightlist.DeparturesListFragment;
import cz.sw.upis.upisand.fotoreporter.FotoreporterFragment;
import cz.sw.upis.upisand.htmlview.HtmlDetailEmbeddedFragment;
import cz.sw.upis.upisand.htmlview.HtmlListFragment;
import cz.sw.upis.upisand.htmlview.HtmlViewFragment;
import cz.sw.upis.upisand.htmlview.HtmlViewWithGoToReport;
import cz.sw.upis.upisand.myflight.MyFlightFragmentMicrosite;
import cz.sw.upis.upisand.myflight.MyFlightsListFragment;

public enum RendererType{
	HtmlDetail(HtmlViewFragment.class),
	HtmlDetailEmbedded(HtmlDetailEmbeddedFragment.class),
	HtmlDetailWithGoToReport(HtmlViewWithGoToReport.class),

	HtmlList(HtmlListFragment.class),
	
	Home(DashboardFragment.class),
	Departures(DeparturesListFragment.class),
	Arrivals(ArrivalsListFragment.class),
	MyFlights(MyFlightsListFragment.class),
	Fotoreporter(FotoreporterFragment.class),
	TestContent(TestContentFragment.class),
	/**
	 * The trailing comma before the semicolon is legal Java, so further constants can be appended
	 * after this one without touching it.
	 */
	MyFlightMicrosite(MyFlightFragmentMicrosite.class),;
	
	/**
	 * Final and set once by the constructor; the bounded wildcard lets different constants hold
	 * different UFragment subclasses.
	 */
	final public Class<? extends UFragment> clazz;
	/**
	 * The type parameter only checks at compile time that each passed class extends UFragment.
	 */
	private <T extends UFragment> RendererType(Class<T> clazz){
		this.clazz = clazz;
	}
	
}
