// Stand-in for the Facebook SDK's GraphResponse: LoginActivity only receives it as a parameter.
package com.facebook;

public class GraphResponse {
	GraphResponse() {
	}
}
