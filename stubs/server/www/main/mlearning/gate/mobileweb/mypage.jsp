<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>My page</title></head>
<body><h1>My page</h1></body></html>
