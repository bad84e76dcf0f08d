<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>Popup</title></head>
<body><h1>Popup</h1>
<button onclick="callWebView.closeWithScript('refreshPage', '')">Close</button></body></html>
