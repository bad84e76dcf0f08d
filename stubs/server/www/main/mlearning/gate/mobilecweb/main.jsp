<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>Portal</title>
<script>
function movePageForApp(subj, year, subjseq, menu, etc) {}
function moveLink(type, id, no) {}
function setFileList(list) {}
function afterSave(result, files) {}
function endLesson() {}
</script></head>
<body>
<h1>Portal</h1>
<a href="/main/mlearning/myhome/studyhome/zu_studyHome_stu_L.jsp">My classroom</a>
<a href="/main/mlearning/gate/mobileweb/edu_notice_L.jsp">Notices</a>
<a href="/main/mlearning/gate/mobileweb/mypage.jsp">My page</a>
<a href="/SAMPLE01/download/001/001_01.mp4">Movie</a>
<a href="tel:0212345678">Help desk</a>
<button onclick="callWebView.newActivity('/main/mlearning/gate/mobileweb/popup.jsp')">Popup</button>
<button onclick="callWebView.showToastMessage('Hello')">Toast</button>
<button onclick="callWebView.deleteCache()">Delete cache</button>
<button onclick="callWebView.finishApp()">Exit</button>
</body></html>
