var page = {"layers":[
 {"type":"image","content":"images/page-0p-image-0@2x~ipad.png","width":768,"height":1024,"left":0,"top":0},
 {"type":"text","content":"<p>Welkom bij nummer 2.</p><p>Een korte tekst die verticaal scrolt.</p>","width":600,"height":300,"left":84,"top":120,"scroll":"vertical"}
],
"hyperlinks":[
 {"id":1,"triggerLeft":84,"triggerTop":800,"triggerWidth":280,"triggerHeight":80,"url":"#page-2","page":"2"},
 {"id":2,"triggerLeft":404,"triggerTop":800,"triggerWidth":280,"triggerHeight":80,"url":"http://127.0.0.1/info.html"}
]};
