// Comun a las paginas: lee la consulta, pide al servidor de la red y arma las listas (ES5).
var SERVIDOR = 'http://www.courier-app.example/redempresas/movil/';

function valor(nombre) {
    var m = new RegExp('[?&]' + nombre + '=([^&]*)').exec(location.search);
    return m ? decodeURIComponent(m[1]) : '';
}

function mensaje(texto) {
    document.getElementById('mensaje').textContent = texto;
}

// pide un .php con sus datos y, cuando el servidor responde, entrega su texto a listo
function pedir(php, datos, listo) {
    var consulta = [];
    for (var k in datos) consulta.push(k + '=' + encodeURIComponent(datos[k]));
    var x = new XMLHttpRequest();
    x.onreadystatechange = function () {
        if (x.readyState != 4) return;
        if (x.status == 200) listo(x.responseText); else mensaje('Sin conexión con el servidor.');
    };
    x.open('GET', SERVIDOR + php + '?' + consulta.join('&'), true);
    x.send();
}

// una linea por renglon de la respuesta, con sus campos separados por comas
function listar(php, datos, cada) {
    pedir(php, datos, function (texto) {
        var lineas = texto.split('\n');
        for (var i = 0; i < lineas.length; i++) if (lineas[i] != '') cada(lineas[i].split(','));
    });
}

// agrega a #lista un renglon con su texto y sus botones: ['Nombre', funcion, ...]
function fila(texto, botones) {
    var p = document.createElement('p');
    p.appendChild(document.createTextNode(texto + ' '));
    for (var i = 0; i < botones.length; i += 2) {
        var b = document.createElement('button');
        b.textContent = botones[i];
        b.onclick = botones[i + 1];
        p.appendChild(b);
    }
    document.getElementById('lista').appendChild(p);
}
