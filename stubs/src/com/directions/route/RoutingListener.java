// Stand-in for the directions library's RoutingListener (not served; its web service can't be had here): told on
// the main thread how a Routing went.
package com.directions.route;

import java.util.List;

public interface RoutingListener {
	void onRoutingStart();

	void onRoutingFailure();

	void onRoutingCancelled();

	void onRoutingSuccess(List<Route> routes);
}
