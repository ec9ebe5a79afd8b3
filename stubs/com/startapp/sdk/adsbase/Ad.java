// Stand-in for the StartApp ads SDK, which no registry here serves: it only lets the screens run.
package com.startapp.sdk.adsbase;

public class Ad {
}
