<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>Notices</title></head>
<body><h1>Notices</h1><p>No notices.</p></body></html>
