package com.lorralio.kspace;

/** The "my page" (settings) web page: a WebPageView started for mypage.jsp. */
public class WebPageSetupView extends WebPageView {
}
