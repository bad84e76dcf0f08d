package com.lorralio.kspace;

/** A page the web opens with newActivity(url): a WebPageView whose page may close it with a script for the opener. */
public class WebNewActivityPageView extends WebPageView {
}
