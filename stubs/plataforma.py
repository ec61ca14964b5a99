#!/usr/bin/env python3
"""Stand-in for the platform's web service, which can't be reached from here: it is not the real
platform. It serves, on the loopback address, the login, the version info, the fichaje and the
workers' photos that the program asks for, from a data file (plataforma.json beside this file).

    python3 stubs/plataforma.py PORT [DATA_FILE]
"""
import json
import os
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

AQUI = os.path.dirname(os.path.abspath(__file__))
with open(sys.argv[2] if len(sys.argv) > 2 else os.path.join(AQUI, 'plataforma.json'), encoding='utf-8') as f:
    DATOS = json.load(f)
with open(os.path.join(AQUI, 'foto.png'), 'rb') as f:
    FOTO = f.read()  # blank placeholder served for every worker's photo
TOKENS = set()


class Plataforma(BaseHTTPRequestHandler):

    def responder(self, codigo, cuerpo, tipo='application/json; charset=utf-8'):
        if isinstance(cuerpo, dict):
            cuerpo = json.dumps(cuerpo, ensure_ascii=False)
        if isinstance(cuerpo, str):
            cuerpo = cuerpo.encode('utf-8')
        self.send_response(codigo)
        self.send_header('Content-Type', tipo)
        self.send_header('Content-Length', str(len(cuerpo)))
        self.end_headers()
        self.wfile.write(cuerpo)

    def autorizado(self):
        cabecera = self.headers.get('Authorization', '')
        return cabecera.startswith('Bearer ') and cabecera[len('Bearer '):] in TOKENS

    def leer(self):
        return self.rfile.read(int(self.headers.get('Content-Length', 0))).decode('utf-8')

    def do_GET(self):
        if self.path == '/gestiona/fichaje/getDesktopAppInfo.action':
            self.responder(200, DATOS['version'])
        elif self.path not in [t['foto'] for t in DATOS['trabajadores'].values()]:
            self.responder(404, 'No existe', 'text/plain; charset=utf-8')
        elif self.autorizado():
            self.responder(200, FOTO, 'image/png')
        else:
            self.responder(401, 'Token no valido', 'text/plain; charset=utf-8')

    def do_POST(self):
        if self.path == '/remote/auth/login.action':
            campos = parse_qs(self.leer())
            usuario = campos.get('username', [''])[0]
            clave = campos.get('password', [''])[0]
            if clave and DATOS['usuarios'].get(usuario) == clave:
                token = secrets.token_hex(16)
                TOKENS.add(token)
                self.responder(200, {'access_token': token, 'token_type': 'bearer'})
            else:
                self.responder(401, 'Usuario o clave incorrectos', 'text/plain; charset=utf-8')
        elif self.path != '/gestiona/fichaje/fichar.action':
            self.responder(404, 'No existe', 'text/plain; charset=utf-8')
        elif not self.autorizado():
            self.responder(401, 'Token no valido', 'text/plain; charset=utf-8')
        else:
            peticion = json.loads(self.leer())
            resultados = []
            for fichaje in peticion['fichajes']:
                numero = fichaje.get('numeroDocumento', '')
                trabajador = DATOS['trabajadores'].get(numero)
                # a document it doesn't know: a status outside Apto / No apto / Pendiente
                resultado = dict(trabajador, dni=numero) if trabajador else {'estado': 'No registrado'}
                resultado['idItem'] = fichaje.get('idItem')
                print('FICHAJE', peticion.get('idDispositivo'), fichaje.get('fecha'), fichaje.get('accion'),
                      fichaje.get('tipoDocumento'), numero, resultado['estado'], flush=True)
                resultados.append(resultado)
            self.responder(200, {'fichajes': resultados})


if __name__ == '__main__':
    servidor = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Plataforma)
    print('Plataforma simulada en http://127.0.0.1:%s' % sys.argv[1], flush=True)
    servidor.serve_forever()
