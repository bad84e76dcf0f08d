<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>My classroom</title>
<script>
// The app answers setStartButton with the state of each lesson's files on storage.
function mark(lesson, text) { var b = document.getElementById('down' + lesson); if (b) b.innerHTML = text; }
function setStartButton(lesson) { mark(lesson, 'Study offline'); }
function setDownloadingButton(lesson) { mark(lesson, 'Resume download'); }
function setCancelButton(lesson) { mark(lesson, 'Download'); }
function refreshPage() { location.reload(); }
function clickMoveHome() { location.href = '/main/mlearning/gate/mobilecweb/main.jsp'; }
window.onload = function () { window.callStudyHome.setStartButton('SAMPLE01', '001,002,003'); };
</script></head>
<body>
<h1>My classroom</h1>
<ul>
<li>1 <button onclick="callStudyHome.goLesson('SAMPLE01','2026','0001','001','streaming','ING','3')">Study</button>
 <button id="down001" onclick="callStudyHome.goDownloadStart('SAMPLE01','001','2026','0001')">Download</button></li>
<li>2 <button onclick="callStudyHome.goLesson('SAMPLE01','2026','0001','002','streaming','ING','3')">Study</button>
 <button id="down002" onclick="callStudyHome.goDownloadStart('SAMPLE01','002','2026','0001')">Download</button></li>
<li>3 <button onclick="callStudyHome.goLesson('SAMPLE01','2026','0001','003','streaming','ING','3')">Study</button>
 <button id="down003" onclick="callStudyHome.goDownloadStart('SAMPLE01','003','2026','0001')">Download</button></li>
</ul>
<a href="/main/mlearning/gate/mobileweb/edu_notice_L.jsp">Notices</a>
<a href="/main/mlearning/gate/mobileweb/mypage.jsp">My page</a>
<button onclick="callStudyHome.newActivity('/main/mlearning/gate/mobileweb/popup.jsp')">Popup</button>
</body></html>
