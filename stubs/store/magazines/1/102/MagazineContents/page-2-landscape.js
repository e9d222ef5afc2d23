var page = {"layers":[
 {"type":"image","content":"images/page-2l-image-0@2x~ipad.png","width":1024,"height":768,"left":0,"top":0},
 {"type":"text","content":"<p>Nummer 2, pagina 3.</p><p>Een korte tekst die horizontaal scrolt.</p>","width":420,"height":160,"left":62,"top":60,"scroll":"horizontal"},
 {"type":"video","content":"media/video.mp4","width":420,"height":240,"left":62,"top":260}
],
"vhotSpots":[
 {"id":1,"triggerLeft":562,"triggerTop":260,"triggerWidth":400,"triggerHeight":240,"overlayLeft":542,"overlayTop":260,"overlayWidth":440,"overlayHeight":260,"overlayHref":"media/video.mp4"}
]};
